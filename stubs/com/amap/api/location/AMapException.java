/*
 * Stand-in for the AMap location SDK's error: the code of a fix, 0 for a good one.
 */
package com.amap.api.location;

public class AMapException {
	public static final int NO_ERROR = 0;
	private final int errorCode;

	public AMapException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
