package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/** Stand-in for the aggregator's result listener. */
public interface TgSdkResultListener {
	void onCallback(int what, Bundle bundle);
}
