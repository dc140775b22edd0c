package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

/** Stand-in for Toutiao's event helper: events go to TeaAgent's in-memory list. */
public class EventUtils {

	public static void setRegister(String method, boolean success) {
		TeaAgent.events.add("register:" + method + ":" + success);
	}

	public static void setPurchase(String type, String name, String id, int num, String channel,
			String currency, boolean success, int amount) {
		TeaAgent.events.add("purchase:" + success + ":" + amount);
	}
}
