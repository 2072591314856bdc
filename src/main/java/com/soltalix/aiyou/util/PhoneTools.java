package com.soltalix.aiyou.util;

public class PhoneTools {
	public static final int FLAG_NONE = 0;
	public static final int FLAG_ERRORPHONE = 1;
	public static final int FLAG_MOBILE = 2;

	/** Classifies a phone number: empty, a mainland mobile number, or neither. */
	public static int matchNum(String num) {
		if (num == null || num.trim().length() == 0) {
			return FLAG_NONE;
		}
		return num.trim().matches("1[3-9]\\d{9}") ? FLAG_MOBILE : FLAG_ERRORPHONE;
	}
}
