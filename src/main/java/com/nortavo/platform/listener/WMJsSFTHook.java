/*
 * JavaScript bridge a payment page calls when it is done. Status 1 maps to "success" and any other
 * value to "paying", and both are returned as a RESULT_FIRST_USER result before the activity
 * finishes.
 */
package com.nortavo.platform.listener;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.nortavo.platform.common.WMLog;

public class WMJsSFTHook {

	private Activity activity;

	public WMJsSFTHook(Activity context) {
		activity = context;
	}

	@JavascriptInterface
	public void sftPayStatus(int status) {
		String result = "";
		if (status == 1) {
			result = "success";
		} else {
			result = "paying";
		}
		WMLog.d("sftPayStatus=" + status + ",result=" + result);
		Intent intenttoUp = new Intent();
		intenttoUp.putExtra("resultStatus", status);
		intenttoUp.putExtra("resultCode", result);
		activity.setResult(Activity.RESULT_FIRST_USER, intenttoUp);
		
		activity.finish();
		// Clearing the reference makes each instance good for one call.
		activity = null;
	}

}
