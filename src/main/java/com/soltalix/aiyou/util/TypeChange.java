package com.soltalix.aiyou.util;

public class TypeChange {
	/** The number in str, or 0 when it holds none. */
	public static int stringToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
