package com.switfpass.pay;

/** Stand-in for SwiftPass's constants. */
public class MainApplication {
	public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
