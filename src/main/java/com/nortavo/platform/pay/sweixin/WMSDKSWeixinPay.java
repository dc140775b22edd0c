/*
 * Starts an H5 payment through the PayPlugin library using a token supplied by the server, then
 * maps the returned result extras to listener callbacks. pay only launches the flow. The outcome
 * arrives later, when the host forwards its onActivityResult here. A single lazily created
 * instance is shared through getInstance.
 */
package com.nortavo.platform.pay.sweixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WMSDKSWeixinPay {
	
	private static WMSDKSWeixinPay mInstance = null;
	public String prepayId = null;
	
	public static WMSDKSWeixinPay getInstance(){
		
		if(mInstance==null){
			mInstance = new WMSDKSWeixinPay();
		}
		return mInstance;
	}

	public void pay(final Activity activity, WMPayInfo payInfo, JSONObject pars, WMPayListener listener) {
		
		String prepay_url = "";
		try {
			RequestMsg msg = new RequestMsg();
			// A missing "token_id" throws before PayPlugin is called, so the listener receives a
			// parse error instead.
			msg.setTokenId(pars.getString("token_id"));
			msg.setTradeType(MainApplication.PAY_WX_WAP);
			//微信wap支付
			PayPlugin.unifiedH5Pay(activity, msg); 
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onPayFailed(WMError.getRequestParseError());
		}
		WMLog.d("prepay_url="+prepay_url);
	}
	
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data, WMPayListener payListener) {
		
		if (data != null) {
			Bundle payResult = data.getExtras();
			String resultCodeStr = payResult.getString("resultCode");
			
			// Only a "success" resultCode, in any letter case, completes; everything else,
			// including an absent code, reports ERROR_PAY_FAIL. Nothing is reported when data is
			// null, and the request code is not checked.
			if(!WMUtils.isNullOrEmpty(resultCodeStr)&&resultCodeStr.equalsIgnoreCase("success")){
				payListener.onPayCompleted();
			}else {
				payListener.onPayFailed(new WMError(WMConsts.ERROR_PAY_FAIL, "未支付"));
			}
		}
	}
}
