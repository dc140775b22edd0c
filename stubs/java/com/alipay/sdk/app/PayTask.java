package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (a billing service, not rebuilt here). It reports that an
 * Alipay account is present and never takes money: every payment ends unpaid (6001).
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	public boolean checkAccountIfExist() {
		return true;
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "6001");
		result.put("memo", "not paid: billing stand-in");
		result.put("result", "");
		return result;
	}
}
