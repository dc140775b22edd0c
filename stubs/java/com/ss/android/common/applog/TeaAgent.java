package com.ss.android.common.applog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Toutiao's applog agent (an ad report service, not rebuilt here): it keeps the
 * configuration and the session events in memory instead of sending them.
 */
public class TeaAgent {
	public static TeaConfig config;
	public static final List<String> events = new ArrayList<>();

	public static void init(TeaConfig teaConfig) {
		config = teaConfig;
	}

	public static void onPause(Activity activity) {
		events.add("pause");
	}

	public static void onResume(Activity activity) {
		events.add("resume");
	}
}
