package com.ss.android.common.applog;

/** Stand-in for Toutiao's applog configuration: what TeaConfigBuilder collected. */
public class TeaConfig {
	public final int aid;
	public final String appName;
	public final String channel;

	TeaConfig(int aid, String appName, String channel) {
		this.aid = aid;
		this.appName = appName;
		this.channel = channel;
	}
}
