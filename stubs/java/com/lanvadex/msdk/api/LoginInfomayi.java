package com.lanvadex.msdk.api;

/** Stand-in for the aggregator's login data: its own token once a login is confirmed. */
public class LoginInfomayi {
	public static String zhognshangToken = "";
}
