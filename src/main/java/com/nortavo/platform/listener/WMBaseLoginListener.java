/*
 * Wraps the game's login listener held in WMDataCenter. On success it may show the news notice,
 * may schedule a delayed ID-card check handled by WMIDCardReceiver, and shows the float panel
 * before forwarding the user; failures are forwarded unchanged.
 */
package com.nortavo.platform.listener;

import android.app.Activity;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMAlarmUtil;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMNotice;
import com.nortavo.platform.model.WMUser;

public class WMBaseLoginListener {

	protected WMNotice notice = null;

	public WMBaseLoginListener() {
		this.notice = new WMNotice();
	}

	public void onLoginCompleted(WMUser user) {
		if (WMConsts.SDK_NEWS_POS == 0) {
			// Needs WMDataCenter's mContext to be an Activity; the null listener keeps the notice
			// from reporting the login again on dismissal.
			this.notice.showNotice((Activity) WMDataCenter.getInstance().mContext,
					null);
		}
		if (WMConsts.CERT_LOGIN_CHECK == 1) {
			WMLog.e("CERT_LOGIN_CHECK:setAlarm," + WMConsts.CERT_LOGIN_DELAY_TIME);
			WMAlarmUtil.setAlarm(WMConsts.CERT_LOGIN_DELAY_TIME,WMIDCardReceiver.class);
		}
		WMPlatform.getInstance().showFloatPanel();
		WMDataCenter.getInstance().mLoginListener.onLoginCompleted(user);
	}

	public void onLoginFailed(WMError error) {
		WMDataCenter.getInstance().mLoginListener.onLoginFailed(error);
	};

}
