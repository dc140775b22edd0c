package com.shengpay.express.smc.enums;

/** Stand-in for Shengpay's environment names. */
public enum Stage {
	PROD
}
