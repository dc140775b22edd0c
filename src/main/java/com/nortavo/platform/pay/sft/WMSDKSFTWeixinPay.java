/*
 * Opens a web-rendered payment page in a separate activity and later turns that activity's result
 * extras into listener callbacks. pay reads the page source from the "render_html" key and hands
 * it to WMSFTWeixinActivity under the "context" extra with request code 0. The outcome only
 * reaches the listener when the hosting activity forwards its onActivityResult here. A single
 * lazily created instance is shared through getInstance.
 */
package com.nortavo.platform.pay.sft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nortavo.platform.activity.WMSFTWeixinActivity;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WMSDKSFTWeixinPay {

	private static WMSDKSFTWeixinPay instance;

	public static WMSDKSFTWeixinPay getInstance() {
		if(instance==null){
			instance = new WMSDKSFTWeixinPay();
		}
		return instance;
	}
	
	public void pay(final Activity activity, WMPayInfo payInfo, JSONObject pars, WMPayListener listener) {
		
		try {
			String prepay_url = pars.getString("render_html");
			WMLog.d("prepay_url="+prepay_url);
			
			Intent intent = new Intent(activity,WMSFTWeixinActivity.class);
			intent.putExtra("context", prepay_url);
			activity.startActivityForResult(intent, 0);
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing "render_html" key throws JSONException, so the listener gets a parse error
			// and no activity is started.
			listener.onPayFailed(WMError.getRequestParseError());
		}
	}
	
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data, WMPayListener payListener) {
		
		if (data != null) {
			Bundle payResult = data.getExtras();
			String resultCodeStr = payResult.getString("resultCode");
			
			// The request code is not checked. A "success" resultCode in any letter case
			// completes, "paying" reports ERROR_PAY_CONFIRMING, and any other or missing code
			// counts as cancelled; a null data Intent produces no callback at all.
			if(!WMUtils.isNullOrEmpty(resultCodeStr)&&resultCodeStr.equalsIgnoreCase("success")){
				payListener.onPayCompleted();
			}else if(!WMUtils.isNullOrEmpty(resultCodeStr)&&resultCodeStr.equalsIgnoreCase("paying")){
				payListener.onPayFailed(new WMError(WMConsts.ERROR_PAY_CONFIRMING, "支付确认中"));
			}
			else {
				payListener.onPayFailed(new WMError(WMConsts.ERROR_PAY_CANCEL, "未支付"));
			}
		}
	}
	
}
