/*
 * Stand-in for the Alipay SDK's PayTask, a billing service that cannot be had here. It answers
 * every payment as not paid and finds no account on the device.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Alipay's status for a payment the user did not complete. */
	static final String STATUS_UNPAID = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + STATUS_UNPAID + "};memo={未支付};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
