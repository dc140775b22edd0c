/*
 * Password screen with two forms: one changes the password from old, new and confirm fields, the
 * other sets a new password using an SMS code sent to the bound phone. Button handlers read the
 * fields, hide the keyboard and pass the values to the presenter. The presenter answers through
 * the view-interface methods (progress dialog, toast, showLayout, countdown, finish). Both forms
 * start hidden, and only showLayout reveals one. While a code is pending, the code button is
 * swapped for a per-second countdown kept in findpass_time and driven by mhandler.
 */
package com.nortavo.platform.activity.Float;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.presenter.Float.WMFloatPassportPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatPassportViewInterface;

/**
 * 密码相关界面Activity
 * @description 密码相关界面Activity
 *
 */
public class WMFloatPassportActivity extends WMFloatBaseActivity<WMFloatPassportViewInterface, WMFloatPassportPresenter> implements WMFloatPassportViewInterface {
	private EditText oldpassText;//原密码
	private EditText newpassText;//新密码
	private EditText newpassCheckText;//重复新密码
	private TextView bindMobileText;//已绑定的手机
	private EditText setpassText;//新密码
	private EditText moblieCodeText;//手机验证码
	private Button getMobileCodeBtn;//获取手机验证码按钮
	private TextView getMobileCodeTimeText;//手机验证码倒计时文本
	private LinearLayout changePassLayout;//修改密码框
	private LinearLayout setPassLayout;//绑定修改密码框
	
	/**
	 * Seconds left on the code countdown. 120 means idle, and the countdown sets it back to 120
	 * when it reaches 0, so a later request starts fresh.
	 */
	private int findpass_time = 120;//手机验证码倒计时
    
	
	@Override
	protected WMFloatPassportPresenter newPersenter() {
		return new WMFloatPassportPresenter();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = "wm_activity_float_passport";
		// The layout name is chosen before super.onCreate runs, so the portrait direction gets its
		// own layout.
		if(WMDataCenter.getInstance().mDirection==WMPlatform.WMPlatformDirection.Portrait){
			layoutId = "wm_activity_float_passport_portrait";
		}
		super.onCreate(savedInstanceState);
		setTitle("修改密码");
		// Must run before showLayout and the init methods, because they all use the views it looks
		// up.
		initView();
		// Both forms stay hidden until showLayout is called with another type.
		showLayout("gone");
		this.mPersenter.initBindMobile();
		_changePassInit();
		_setPassInit();
	}
	/**
	 * 初始化界面控件
	 */
	private void initView(){
		oldpassText = (EditText) findViewById(WMCPResourceUtil.getId(this,"wm_old_pass"));
		newpassText = (EditText) findViewById(WMCPResourceUtil.getId(this,"wm_new_pass"));
		newpassCheckText = (EditText) findViewById(WMCPResourceUtil.getId(this,"wm_new_pass_check"));
		bindMobileText = (TextView) findViewById(WMCPResourceUtil.getId(this,"wm_bind_mobile"));
		setpassText = (EditText) findViewById(WMCPResourceUtil.getId(this,"wm_mobile_pass"));
		moblieCodeText = (EditText) findViewById(WMCPResourceUtil.getId(this,"wm_mobile_code"));
		getMobileCodeTimeText = (TextView) findViewById(WMCPResourceUtil.getId(this,"get_mobile_code_time"));
		changePassLayout = (LinearLayout) findViewById(WMCPResourceUtil.getId(this,"wm_layout_passport"));
		setPassLayout = (LinearLayout) findViewById(WMCPResourceUtil.getId(this,"wm_layout_passport_mobile"));
	}
	
	private void _changePassInit(){
		Button changePassBtn = (Button) findViewById(WMCPResourceUtil.getId(this,"wm_changepass_btn"));
		changePassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wmStatistics.doStatistics("pass_change_click");
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				// The keyboard is hidden using the confirm field's window token before the values
				// are read and sent.
				imm.hideSoftInputFromWindow(newpassCheckText.getWindowToken(),0); 
				String oldPass = oldpassText.getText().toString();
				String newPass = newpassText.getText().toString();
				String checkNewPass = newpassCheckText.getText().toString();
				// Any exception from the presenter is only printed, and the screen stays as it is.
				try {
					mPersenter.changePass(oldPass, newPass, checkNewPass);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void _setPassInit(){
		Button setPassBtn = (Button) findViewById(WMCPResourceUtil.getId(this,"set_pass_btn"));
		getMobileCodeBtn = (Button) findViewById(WMCPResourceUtil.getId(this,"wm_get_mobile_code"));
		setPassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wmStatistics.doStatistics("pass_set_click");
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(moblieCodeText.getWindowToken(),0); 
				String newPass = setpassText.getText().toString();
				String mobileCode = moblieCodeText.getText().toString();
				try {
					mPersenter.setPass(newPass, mobileCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		getMobileCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wmStatistics.doStatistics("pass_set_send_click");
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(moblieCodeText.getWindowToken(),0); 
				// The number comes from the presenter's bound mobile, not from any input field.
				String mobile = mPersenter.getBindMobile();
				try {
					mPersenter.getMobileCode(mobile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Fills the bound-number label once the buttons are wired. showLayout does this again when
		// it opens the set form.
		this._initShowMobile();
	}
	
	private void _initShowMobile(){
		String mobile = mPersenter.getBindMobile();
		WMLog.e("initpassport,bind,"+mobile);
		// A non-null number is assumed to have at least 11 characters: "12345678901" shows as
		// "123*****901", with characters 3 to 7 replaced by five stars.
		if(mobile!=null){
			String mobileDisplay = mobile.substring(0, 3)+"*****"+mobile.substring(8, 11);
			bindMobileText.setText("您的手机号："+mobileDisplay);
		}
	}
	/**
	 * 手机验证码倒计时
	 * @return
	 */
	private boolean getMobileCodeCountDown(){
		// One tick of the countdown. At 120 it hides the button and shows "120s". At 0 it restores
		// the button, resets to 120 and returns false to stop. Otherwise it shows the current
		// value and decrements. Trace: 120 appears at once, 119 a second later, and 1 at 119 s, so
		// the button returns at 120 s.
		boolean conutDown = true;
		if(findpass_time==120){
			findpass_time--;
			getMobileCodeBtn.setVisibility(View.GONE);
			getMobileCodeTimeText.setText("倒计时120s");
			getMobileCodeTimeText.setVisibility(View.VISIBLE);
		}else if(findpass_time==0){
			findpass_time = 120;
			getMobileCodeBtn.setVisibility(View.VISIBLE);
			getMobileCodeTimeText.setVisibility(View.GONE);
			conutDown = false;
		}else{
			getMobileCodeTimeText.setText("倒计时"+findpass_time+"s");
			findpass_time--;
		}
		return conutDown;
	}
	/**
	 * 手机验证码倒计时
	 */
	private Handler mhandler=new Handler()
	{			
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			// Each 292 message schedules one tick a second later. That tick sends 292 again only
			// while it returns true, so the loop ends itself at 0.
			case 292://手机验证码时间减
				mhandler.postDelayed(new Runnable()
				{					
					public void run()
					{
						if(getMobileCodeCountDown()){
							mhandler.sendEmptyMessage(292);
						}
					}
				}, 1000);
				break;
			}

		}
	};
	/**
	 * 显示等待框
	 */
	@Override
	public void showIngDialog(String msg) {
		WMUtils.doShowProgressDialog(this, msg);
	}
	/**
	 * 取消等待框
	 */
	@Override
	public void cancelIningDialog() {
		WMUtils.doCancelProgressDialog(this);
	}
	/**
	 * 显示信息
	 */
	@Override
	public void showDoneMsgToast(String msg) {
		WMUtils.doShowToast(msg);
	}
	/**
	 * 显示手机验证码倒计时
	 */
	@Override
	public void showMobileCodeCountDown() {
		// The first call does the 120 step immediately, then the message starts the one-second
		// ticks.
		this.getMobileCodeCountDown();
		mhandler.sendEmptyMessage(292);
	}
	/**
	 * 显示哪个修改框
	 * @param type 修改哪个密码：change：修改绑定密码，gone：都不显示，其它：修改未绑定密码
	 */
	@Override
	public void showLayout(String type) {
		// Any other type, including null, shows the set-password form and refreshes the
		// bound-number label.
		if("change".equals(type))
		{
			changePassLayout.setVisibility(View.VISIBLE);
			setPassLayout.setVisibility(View.GONE);
		}else if("gone".equals(type)){
			setPassLayout.setVisibility(View.GONE);
			changePassLayout.setVisibility(View.GONE);
		}
		else
		{
			setPassLayout.setVisibility(View.VISIBLE);	
			changePassLayout.setVisibility(View.GONE);
			_initShowMobile();
		}
	}
	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The code countdown ends with the screen.
		mhandler.removeCallbacksAndMessages(null);
	}
}
