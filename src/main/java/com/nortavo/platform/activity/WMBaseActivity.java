/*
 * Base for the presenter-backed screens: it builds the subclass's presenter, attaches the activity
 * to it as view type V, and detaches it in onDestroy. While the system auto-rotate setting is on,
 * an orientation listener snaps the screen to the upright or upside-down variant of the direction
 * stored in WMDataCenter. The shared WMSocket is turned on in each onResume and turned off and
 * destroyed in each onPause. getResources is overridden so every resource lookup first resets the
 * configuration to defaults.
 */
package com.nortavo.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMSocket;
import com.nortavo.platform.common.WMStatistics;
import com.nortavo.platform.presenter.WMBasePresenter;

public abstract class WMBaseActivity<V, T extends WMBasePresenter<V>> extends Activity {

	protected WMOrientationListener wmOrientationListener;
	protected WMStatistics wmStatistics;
	protected T mPersenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPersenter = this.newPersenter();
		// The unchecked cast needs each subclass to implement V itself; WMAutoLoginActivity and
		// WMCertActivity both implement their own view interfaces.
		mPersenter.attachView((V) this);
		WMLog.e("activity onCreate");
		this.wmOrientationListener = new WMOrientationListener(this);
		// Reads the system auto-rotate switch once; when it is off (or missing, default 0) the
		// listener is built but never enabled, so the screen keeps its initial orientation.
		boolean b_AutoRotation = Settings.System.getInt(
				this.getContentResolver(), "accelerometer_rotation", 0) == 1;
		if (b_AutoRotation) {
			this.wmOrientationListener.enable();
		}
	}

	class WMOrientationListener extends OrientationEventListener {
		// 构造方法实现代码
		public WMOrientationListener(Context context) {
			super(context);
		}

		public WMOrientationListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			int screenOrientation = WMBaseActivity.this.getResources()
					.getConfiguration().orientation;
			int screenNowOrientation = WMBaseActivity.this
					.getRequestedOrientation();
			// 已指定请求方向时以请求方向为准
			if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED != screenNowOrientation) {
				screenOrientation = screenNowOrientation;
			}
			// Sensor angles split into four sectors: below 45 or above 315 is portrait, 226 to 314
			// landscape, 46 to 134 reverse landscape, 136 to 224 reverse portrait; the exact
			// values 45, 135, 225 and 315 and the unknown value -1 change nothing. Example: 270
			// with a Landscape direction and a current portrait orientation requests LANDSCAPE,
			// while 270 with a Portrait direction is ignored.
			if ((orientation >= 0 && orientation < 45)
					|| (orientation > 315)) {//设置竖屏
				if (WMDataCenter.getInstance().mDirection  == WMPlatform.WMPlatformDirection.Portrait && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					WMBaseActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else if ((orientation > 225 && orientation < 315)) { //设置正向横屏
				if (WMDataCenter.getInstance().mDirection  == WMPlatform.WMPlatformDirection.Landscape && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					WMBaseActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else if ((orientation > 45 && orientation < 135)) {//设置反向横屏
				if (WMDataCenter.getInstance().mDirection  == WMPlatform.WMPlatformDirection.Landscape && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					WMBaseActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			} else if ((orientation > 135 && orientation < 225)) {//设置反向竖屏
				if (WMDataCenter.getInstance().mDirection  == WMPlatform.WMPlatformDirection.Portrait && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					WMBaseActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}
		}
	}

	protected abstract T newPersenter();

	@Override
	protected void onResume() {
		super.onResume();
		// Socket is enabled on every resume and switched off and destroyed on every pause, so it
		// only runs while one of these screens is in the foreground.
		WMSocket.getInstance().OnSocket();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WMSocket.getInstance().OffSocket();
		WMSocket.getInstance().destroy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WMLog.e("activity destory");
		// The listener is disabled before the presenter drops its view reference.
		this.wmOrientationListener.disable();
		mPersenter.detachView();
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// A fresh Configuration with setToDefaults is applied on every call, which resets values
		// such as font scale before the Resources are returned.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
