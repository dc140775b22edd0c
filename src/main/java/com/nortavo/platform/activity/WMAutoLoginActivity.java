/*
 * Shows the remembered account in a small window pinned near the top of the screen, then logs in
 * with it after a delay unless the user switches account first. onCreate inflates the layout,
 * wires the switch-account button and only then asks the presenter to load the saved login info.
 * The presenter drives the screen through the view interface: autoLogin displays the account and
 * schedules the presenter's own autoLogin, startLoginView hands over to the login screen, and
 * finishAutoLogin closes this one.
 */
package com.nortavo.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMExceptionUtil;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.presenter.WMAutoLoginPresenter;
import com.nortavo.platform.viewinterface.WMAutoLoginViewInterface;

/**
 * 自动登陆activity
 */
public class WMAutoLoginActivity extends
		WMBaseActivity<WMAutoLoginViewInterface, WMAutoLoginPresenter>
		implements WMAutoLoginViewInterface {

	/**
	 * Created with the activity, so it posts to the main thread and the delayed login runnable may
	 * update views.
	 */
	private final Handler mhandler = new Handler();
	private TextView accountShow;

	@Override
	protected WMAutoLoginPresenter newPersenter() {
		return new WMAutoLoginPresenter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WMCPResourceUtil.getLayoutId(WMAutoLoginActivity.this,
				"wm_activity_auto_login"));
		init();
		try {
			// Runs after init so that accountShow already exists when the presenter calls back
			// into autoLogin; any exception is only printed and the screen stays open.
			mPersenter.initUserLoginInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View view = getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view
				.getLayoutParams();
		// Moves the whole decor window to the top centre, 50 pixels below the top edge, instead of
		// the default centred position.
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y = 50;
		getWindowManager().updateViewLayout(view, lp);
	}

	private void init() {
		accountShow = (TextView) findViewById(WMCPResourceUtil.getId(
				WMAutoLoginActivity.this, "accountShow"));

		ImageView changeAccount = (ImageView) findViewById(WMCPResourceUtil
				.getId(WMAutoLoginActivity.this, "changeAccount"));
		changeAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns auto login off in the presenter before opening the login screen, which is
				// told this is not a first launch.
				mPersenter.setAutoLogin(false);
				startLoginView(false);
			}
		});

	}

	/**
	 * 跳转到登陆界面
	 * 
	 * @param isFirst
	 *            传给登陆界面的isFirst标记
	 */
	@Override
	public void startLoginView(boolean isFirst) {
		// Starts the login screen from the shared context held by WMDataCenter rather than from
		// this activity, then finishes this one.
		Intent intent = new Intent(WMDataCenter.getInstance().mContext,
				WMLoginActivity.class);
		intent.putExtra("isFirst", isFirst);
		WMDataCenter.getInstance().mContext.startActivity(intent);
		finish();
	}

	@Override
	public void autoLogin(String account) {
		accountShow.setText(account);
		try {
			// Waits 3000 ms before the presenter logs in, giving the user three seconds to tap the
			// switch-account button.
			mhandler.postDelayed(new Runnable() {
				public void run() {
					mPersenter.autoLogin();
				}
			}, 3000);
		} catch (Exception ex) {
			WMExceptionUtil.uploadLog(ex);
		}
	}

	@Override
	public void finishAutoLogin() {
		finish();
	}

	@Override
	public void showToastMsg(String msg) {
		WMUtils.doShowToast(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press skips super.onKeyDown, where the default back handling starts, so a
		// single back press does not close this screen; held-key repeats still reach super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}
}
