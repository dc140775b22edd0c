/*
 * Hands a server-built order string to the Alipay SDK and maps its result to WMPayListener
 * callbacks.
 */
package com.nortavo.platform.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;

import java.util.Map;

public class WMSDKAlipay {

	/**
	 * Runs Alipay's PayTask on a worker thread with the server's order string and reports its
	 * resultStatus on the UI thread: 9000 paid, 8000 confirming, anything else unpaid.
	 */
	public static void pay(final Activity activity, WMPayInfo payInfo, final String orderInfo, final WMPayListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the payment flow ends, so it runs off the UI thread; true
				// asks the SDK to show its loading indicator.
				final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				WMLog.d("alipay result=" + result);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String status = result.get("resultStatus");
						// With no listener the result is only logged.
						if (listener == null) {
							return;
						}
						if ("9000".equals(status)) {
							listener.onPayCompleted();
						} else if ("8000".equals(status)) {
							// 8000 is reported as a failure with its own code, so callers can tell
							// a payment still confirming from one not made.
							listener.onPayFailed(new WMError(WMConsts.ERROR_PAY_CONFIRMING, "支付确认中"));
						} else {
							listener.onPayFailed(new WMError(WMConsts.ERROR_PAY_FAIL, "支付宝未支付"));
						}
					}
				});
			}
		}).start();
	}
}
