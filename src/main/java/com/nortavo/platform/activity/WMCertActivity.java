/*
 * Collects identity verification as a floating dialog, either a mobile number with an SMS code or
 * a real name with an ID card number, and sends it through the presenter. onCreate picks the
 * landscape or portrait layout from the stored direction, finds the views, opens the mobile tab
 * and passes the "src" intent extra to the presenter. changeTab keeps the visible form and the
 * presenter's type in step, and the submit handler branches on that type. After the presenter
 * calls showMobileCodeCountDown, the handler and getMobileCodeCountDown run a once-a-second
 * countdown that hides the get-code button until it ends.
 */
package com.nortavo.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMStatistics;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.presenter.WMCertPresenter;
import com.nortavo.platform.viewinterface.WMCertViewInterface;

public class WMCertActivity extends
		WMBaseActivity<WMCertViewInterface, WMCertPresenter> implements
		WMCertViewInterface {

	private TextView changeToIdcardText;
	private TextView changeToMobileText;
	private ImageView close;
	private TextView mobileCodeTimeText;
	/**
	 * Countdown state: 120 means idle, 119 down to 1 mean counting, 0 means the next tick ends the
	 * countdown.
	 */
	private int code_time = 120;
	private LinearLayout idcardLayout;
	private LinearLayout mobileLayout;

	private EditText idcardNameEdit;
	private EditText idcardNoEdit;
	private EditText mobileEdit;
	private EditText mobileCodeEdit;

	/**
	 * Each 0x123 message schedules one tick a second later, and the tick sends 0x123 again only
	 * while getMobileCodeCountDown returns true, so a single message keeps the countdown going
	 * until it reaches its end.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
					case 0x123: {
						mhandler.postDelayed(new Runnable() {
							public void run() {
								if (getMobileCodeCountDown()) {
									mhandler.sendEmptyMessage(0x123);
								}
							}
						}, 1000);
					}
					break;
					default: {
					}
					break;
			}
		};
	};
	private Button getMobileCodeBtn;
	private Button submitBtn;

	private TextView titleText;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each branch compares the clicked view's id with an id looked up by name at click
			// time; a view not named here does nothing.
			int resId = v.getId();

			if (resId == WMCPResourceUtil.getId(WMCertActivity.this,
					"wm_idcard_close")) {
				finish();
			} else if (resId == WMCPResourceUtil.getId(WMCertActivity.this,
					"wm_changeto_idcard")) {
				changeTab(1);
			} else if (resId == WMCPResourceUtil.getId(WMCertActivity.this,
					"wm_changeto_mobile")) {
				changeTab(0);
			} else if (resId == WMCPResourceUtil.getId(WMCertActivity.this,
					"wm_get_mobilecode")) {
				// Hides the keyboard before the presenter validates and requests the code; the
				// countdown only starts when the presenter calls back.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);
				String mobile = mobileEdit.getText().toString();
				try {
					mPersenter.getMobileCode(mobile);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (resId == WMCPResourceUtil.getId(WMCertActivity.this,
					"wm_commit")) {
				// Type 0 is the mobile tab and any other value is the ID card tab, matching the
				// values set in changeTab.
				WMLog.e("type:" + mPersenter.getType());
				// 手机
				if (mPersenter.getType() == 0) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mobileCodeEdit.getWindowToken(), 0);
					wmStatistics.doStatistics("bind_mobile_click");
					String mobile = mobileEdit.getText().toString();
					String mobileCode = mobileCodeEdit.getText().toString();
					try {
						mPersenter.bindMobile(mobile, mobileCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// ID card branch: hides the keyboard, records the click and passes the raw
					// name and number to the presenter.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(idcardNoEdit.getWindowToken(), 0);
					wmStatistics.doStatistics("bind_idcard_click");
					String name = idcardNameEdit.getText().toString();
					String idcard = idcardNoEdit.getText().toString();
					try {
						mPersenter.bindIdcard(name, idcard);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}
	};

	@Override
	protected WMCertPresenter newPersenter() {
		return new WMCertPresenter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WMLog.e("WMCertActivityaaaaa");
		if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Landscape) {
			setContentView(WMCPResourceUtil.getLayoutId(WMCertActivity.this,
					"wm_activity_certificate"));
		} else {
			setContentView(WMCPResourceUtil.getLayoutId(WMCertActivity.this,
					"wm_activity_certificate_portrait"));
		}
		init();
        Intent intent = getIntent();
		// Source code from the starting intent, 0 when the extra is absent.
		mPersenter.init(intent.getIntExtra("src", 0));
		// Created after the views are wired but before any click can run, since the submit handler
		// reads wmStatistics.
		this.wmStatistics = new WMStatistics("WMCertActivity");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Landscape) {
			// Dialog size from the display: for example a 1920x1080 landscape screen gives
			// 1536x864, and a 1080x1920 portrait screen gives 972 wide by 902 high (0.9 and 0.47).
			p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		} else {
			p.height = (int) (d.getHeight() * 0.47); // 高度设置为屏幕的0.47
			p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		}

		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.5f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As in the auto-login screen, a first back press skips super.onKeyDown, so back does not
		// close this dialog; only the close button or the presenter's closeDialog does.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void showClose() {
		close.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideClose() {
		close.setVisibility(View.GONE);
	}

	@Override
	public void showMsgToast(String msg) {
		WMUtils.doShowToast(msg);
	}

	@Override
	public void showProgressDialog(String msg) {
		WMUtils.doShowProgressDialog(this, msg);
	}

	@Override
	public void cancelProgressDialog() {
		WMUtils.doCancelProgressDialog(this);
	}

	@Override
	public void showMobileCodeCountDown() {
		// The first call moves code_time from 120 to 119 and shows "倒计时120s" at once; the message
		// then starts the one-second ticks.
		getMobileCodeCountDown();
		mhandler.sendEmptyMessage(0x123);
	}

	@Override
	public void closeDialog() {
		finish();
	}

	private void init() {
		titleText = (TextView) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_idcard_title"));
		close = (ImageView) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_idcard_close"));

		idcardLayout = (LinearLayout) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "idcard_layout"));
		mobileLayout = (LinearLayout) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "mobile_layout"));

		idcardNameEdit = (EditText) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_realname"));
		idcardNoEdit = (EditText) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_idcard"));
		mobileEdit = (EditText) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_mobile"));
		mobileCodeEdit = (EditText) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_mobile_code"));

		changeToIdcardText = (TextView) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_changeto_idcard"));
		changeToMobileText = (TextView) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_changeto_mobile"));
		mobileCodeTimeText = (TextView) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_get_mobilecode_time"));
		getMobileCodeBtn = (Button) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_get_mobilecode"));

		submitBtn = (Button) findViewById(WMCPResourceUtil.getId(
				WMCertActivity.this, "wm_commit"));

		// Opens on the mobile tab, which also sets the presenter type to 0 before any click is
		// possible.
		changeTab(0);

		close.setOnClickListener(onClickListener);
		changeToIdcardText.setOnClickListener(onClickListener);
		changeToMobileText.setOnClickListener(onClickListener);
		getMobileCodeBtn.setOnClickListener(onClickListener);
		submitBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Tab 0 shows the mobile form and sets type 0; any other value shows the ID card form and sets
	 * type 1.
	 */
	private void changeTab(int tab) {
		if (tab == 0) {
			String defaultTitle = getResources().getString(
					WMCPResourceUtil.getStringId(WMCertActivity.this,
							"wmIDCardMobileTitle"));
			titleText.setText(defaultTitle);

			idcardLayout.setVisibility(View.GONE);
			mobileLayout.setVisibility(View.VISIBLE);
			mPersenter.setType(0);
		} else {
			String defaultTitle = getResources().getString(
					WMCPResourceUtil.getStringId(WMCertActivity.this,
							"wmIDCardTitle"));
			titleText.setText(defaultTitle);

			idcardLayout.setVisibility(View.VISIBLE);
			mobileLayout.setVisibility(View.GONE);
			mPersenter.setType(1);
		}
	}

	/**
	 * Trace: at 120 it hides the button, shows 120s and drops to 119; each later tick shows the
	 * current value then decrements, so 119s down to 1s appear; at 0 it restores 120, shows the
	 * button again and returns false, about 121 seconds after the start.
	 */
	private boolean getMobileCodeCountDown() {
		boolean isCounting = true;
		if (code_time == 120) {
			code_time--;
			getMobileCodeBtn.setVisibility(View.GONE);
			mobileCodeTimeText.setText("倒计时" + 120 + "s");
			mobileCodeTimeText.setVisibility(View.VISIBLE);

		} else if (code_time == 0) {
			// Resetting to 120 lets the next showMobileCodeCountDown start a fresh countdown.
			code_time = 120;
			getMobileCodeBtn.setVisibility(View.VISIBLE);
			mobileCodeTimeText.setVisibility(View.GONE);
			isCounting = false;
		} else {
			mobileCodeTimeText.setText("倒计时" + code_time + "s");
			code_time--;
		}
		return isCounting;
	}

	@Override
	protected void onDestroy() {
		// Pending tick runnables and 0x123 messages are all removed, so no tick touches the views
		// after the activity is destroyed.
		super.onDestroy();
		// The code countdown ends with the screen.
		mhandler.removeCallbacksAndMessages(null);
	}
}
