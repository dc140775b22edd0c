package com.lanvadex.msdk.http;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the aggregator's request fields. */
public class RequestParams {
	public final Map<String, String> map = new HashMap<>();

	public void put(String key, String value) {
		map.put(key, value);
	}
}
