package com.nortavo.platform.common;

import android.app.Activity;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

/**
 * <p>Title: WMToutiaoUtil.java</p> 
 * <p>Description: 今日头条统计类 </p>
 */
public class WMToutiaoUtil {
	/* Init the TeaAgent */
	public static void init() {
		if (WMConsts.OPEN_TOUTIAO_SDK == 1) {
			TeaAgent.init(TeaConfigBuilder.create(WMDataCenter.getInstance()
					.mContext)
					.setAid(WMConsts.TOUTIAO_APPID)
					.setAppName(WMConsts.TOUTIAO_APPNAME)
					.setChannel(WMConsts.TOUTIAO_CHANNEL).createTeaConfig());
		}
	}

	/** called when pause */
	public static void onPause(Activity activity) {
		if (WMConsts.OPEN_TOUTIAO_SDK == 1) {
			TeaAgent.onPause(activity);
		}
	}

	/** called when resume */
	public static void onResume(Activity activity) {
		if (WMConsts.OPEN_TOUTIAO_SDK == 1) {
			TeaAgent.onResume(activity);
		}
	}

	// ----------------------------------Event--------------------------------------
	/** 账号注册
	 * 			@param success: true 注册成功，false注册失败*/
	public static void accountRegister(boolean success) {
		if (WMConsts.OPEN_TOUTIAO_SDK == 1) {
			EventUtils.setRegister("account", success);
		}
	}

	/** 手机注册
	 * 			@param success: true 注册成功，false注册失败*/
	public static void mobileRegister(boolean success) {
		if (WMConsts.OPEN_TOUTIAO_SDK == 1) {
			EventUtils.setRegister("mobile", success);
		}
	}
	
	/**
	 * @param success: true 支付成功，false 支付失败
	 * @param currency_amount: 实际金额
	 */
	public static void purchase(boolean success, int currency_amount) {
		if (WMConsts.OPEN_TOUTIAO_SDK == 1) {
			EventUtils.setPurchase(null, null, null, 1, null, null, success,
					currency_amount);
		}
	}
	
	
}
