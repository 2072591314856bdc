package com.soltalix.aiyou;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test code only: a billing service that answers paid (9000), echoing the order it was given. */
@Implements(PayTask.class)
public class PaidPayTask {
	@Implementation
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={9000};memo={};result={" + orderInfo + "}";
	}
}
