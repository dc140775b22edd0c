package com.lanvadex.msdk.api;

/** Stand-in for the aggregator's start-up data: the game's id at the aggregator. */
public class InitBeanmayi {
	public String appId;

	public InitBeanmayi(String appId) {
		this.appId = appId;
	}
}
