/*
 * Keeps process-wide SDK state in one lazily created instance: the application context, login and
 * pay listeners, app keys, the current user and pay data, and the floating window's position.
 * Fields are public and are read or written directly through getInstance.
 */
package com.nortavo.platform.common;

import android.content.Context;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.listener.WMBaseLoginListener;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMDBUser;
import com.nortavo.platform.model.WMFloatUser;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUser;

public class WMDataCenter {
	private static WMDataCenter mInstance = null;
	
	///////////////////////////////基本参数//////////////////////////////
	public Context mContext = null;
	public WMLoginListener mLoginListener = null;
	public WMBaseLoginListener mBaseLoginListener = null;
	public WMPayListener mPayListener = null;
	/**
	 * The app key and secret stay null until assigned, unlike the name fields, which default to
	 * empty strings.
	 */
	public String mAppKey = null;
	public String mSecretKey = null;
	public String gameName = "";
	public String packageName = "";
	public String mChannelId = "";
	
	public boolean autoLogin = false;	//是否自动登录
	
	public WMUser mUser = null;
	public WMFloatUser foatUser = null;
	public WMPayInfo mPayInfo = null;	//充值信息
	
	public boolean hasNewEmail = false;
	
	public WMPlatform.WMPlatformDirection mDirection = WMPlatform.WMPlatformDirection.Portrait;  //默认为竖屏
	public boolean mIsPriorityUsedAliay = false;
	
	public boolean isFrom51App = false;
	/////////////////////////////////////////////////////////////////////

	public WMDBUser dbUser = null;

	/////////////////////////////悬浮窗///////////////////////////////////
	public Context fContext = null;
	/**
	 * Floating window position, starting at 0,0.
	 */
	public int floatx = 0;
	public int floaty = 0;
	/////////////////////////////////////////////////////////////////////
	
	public static WMDataCenter getInstance(){
		if(mInstance == null){
			mInstance = new WMDataCenter();
		}
		return mInstance;
	}
	
	/**
	 * Clears only the current user, pay info and float user; context, listeners, keys, dbUser and
	 * the float position are kept.
	 */
	public void reset() {
		mUser = null;
		mPayInfo = null;
		foatUser = null;
	}
}
