/*
 * Builds an order for the ExpressSmcClientActivity cashier from server-supplied JSON and
 * interprets the cashier's result. pay copies each order field from pars into an OrderInfo,
 * attaches the signature the server already produced, serialises the order to JSON and starts the
 * cashier with request code 1001. onActivityResult only reacts to that request code paired with
 * result code 1002 and maps the returned status string through TransStatus. A single lazily
 * created instance is shared through getInstance.
 */
package com.nortavo.platform.pay.sft;

import android.app.Activity;
import android.content.Intent;

import com.shengpay.express.smc.ExpressSmcClientActivity;
import com.shengpay.express.smc.enums.Stage;
import com.shengpay.express.smc.enums.TransStatus;
import com.shengpay.express.smc.vo.OrderInfo;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WMSDKSftpay {
	private static WMSDKSftpay instance;
	
	public static WMSDKSftpay getInstance(){
		if(instance==null){
			instance = new WMSDKSftpay();
		}
		return instance;
	}
	
	@SuppressWarnings("static-access")
	public void pay(Activity activity,WMPayInfo payInfo,JSONObject pars,WMPayListener listener){
		OrderInfo orderInfo = new OrderInfo();
		
		try {
			// Every field is read with getString, so any absent key aborts the whole order before
			// the cashier starts.
			orderInfo.setMerchantNo(pars.getString("merchantNo"));
			orderInfo.setCharset(pars.getString("charset"));
			orderInfo.setMerchantOrderNo(pars.getString("merchantOrderNo"));
			orderInfo.setProductName(pars.getString("productName"));
			orderInfo.setProductDesc(pars.getString("productDesc"));
			orderInfo.setCurrency(pars.getString("currency"));
			orderInfo.setAmount(pars.getString("amount"));
			orderInfo.setRequestTime(pars.getString("requestTime"));
			orderInfo.setOutMemberId(pars.getString("outMemberId"));
			orderInfo.setOutMemberRegistTime(pars.getString("outMemberRegistTime"));
			orderInfo.setOutMemberRegistIP(pars.getString("outMemberRegistIP"));
			orderInfo.setOutMemberVerifyStatus(pars.getString("outMemberVerifyStatus"));
			orderInfo.setOutMemberName(pars.getString("outMemberName"));
			orderInfo.setOutMemberMobile(pars.getString("outMemberMobile"));
			orderInfo.setNotifyUrl(pars.getString("notifyUrl"));
			orderInfo.setUserIP(pars.getString("userIP"));
			// The extension field is always set to an empty string rather than read from pars.
			orderInfo.setExts("");
			orderInfo.setSignType(pars.getString("signType"));
			
			// getSignOriginal is called only to log the string built from the fields set so far;
			// the signature itself is not computed here but taken from the "signMsg" key below.
			String orderStr = orderInfo.getSignOriginal();
			WMLog.e("orderStr="+orderStr);
			
			orderInfo.setSignMsg(pars.getString("signMsg"));
			
			WMLog.e("sign="+orderInfo.getSignMsg());
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onPayFailed(WMError.getRequestParseError());
			// Returning here keeps a half-filled order from being sent after the listener has
			// already been told of the failure.
			return;
		}
		
		//跳转到收银端
		Intent intent = new Intent();
		intent.putExtra("orderInfo", orderInfo.getOrderJson().toString());
		intent.putExtra("stage", Stage.PROD.toString());
		intent.putExtra("isDebug", true);
		intent.setClass(activity, ExpressSmcClientActivity.class);
		// The 1001 request code must match the check in onActivityResult, otherwise the cashier's
		// result is ignored.
		activity.startActivityForResult(intent, 1001);
	}
	
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data, WMPayListener payListener) {
		// Any other request and result pair is ignored, so the listener gets no callback for it.
		// Matching results are sorted three ways: success completes, a failed status reports
		// ERROR_PAY_FAIL, and every other status is treated as not completed with
		// ERROR_PAY_CANCEL.
		if(requestCode == 1001 && resultCode == 1002){
			String returnValue = data.getStringExtra("returnValue");//返回的数据在这里获取

			//在这里处理上述返回数据	
			WMLog.d("ExpressSmcClientActivity, returnValue="+returnValue);
			if(TransStatus.isSuccess(returnValue)){
				payListener.onPayCompleted();
			}else if(TransStatus.isFailed(returnValue)){
				payListener.onPayFailed(new WMError(WMConsts.ERROR_PAY_FAIL, "支付失败"));
			}else{
				payListener.onPayFailed(new WMError(WMConsts.ERROR_PAY_CANCEL, "未完成支付"));
			}
		}
	}
}
