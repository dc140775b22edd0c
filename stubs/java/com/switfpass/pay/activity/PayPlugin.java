package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

/**
 * Stand-in for SwiftPass's plug-in (a billing service, not rebuilt here): it opens its pay page
 * for the order's token, and that page always ends unpaid.
 */
public class PayPlugin {

	public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
		Intent intent = new Intent(activity, PayPluginActivity.class);
		intent.putExtra("token_id", msg.getTokenId());
		intent.putExtra("trade_type", msg.getTradeType());
		activity.startActivityForResult(intent, 0);
	}
}
