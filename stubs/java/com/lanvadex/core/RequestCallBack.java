package com.lanvadex.core;

/** Stand-in for the aggregator's request callback. */
public interface RequestCallBack {
	void onRequestSuccess(String str);

	void onRequestError(String msg);

	void onRequestTimeout(String errorMsg);
}
