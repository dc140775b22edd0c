package com.shengpay.express.smc.enums;

/** Stand-in for Shengpay's transaction states. */
public class TransStatus {
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILED = "FAILED";
	public static final String CANCEL = "CANCEL";

	public static boolean isSuccess(String value) {
		return SUCCESS.equals(value);
	}

	public static boolean isFailed(String value) {
		return FAILED.equals(value);
	}
}
