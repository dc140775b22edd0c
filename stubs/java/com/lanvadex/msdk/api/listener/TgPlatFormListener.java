package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/** Stand-in for the aggregator's listener: each callback gets 1 for success, 2 for failure. */
public interface TgPlatFormListener {
	void InitCallback(int code, Bundle bundle);

	void LoginCallback(int code, Bundle bundle);

	void ChangeAccountCallback(int code, Bundle bundle);

	void payCallback(int code, Bundle bundle);

	void ExitCallback(int code, Bundle bundle);
}
