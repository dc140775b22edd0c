/*
 * Lets the user confirm the current security phone with a code and then replace it with a new
 * number. The screen starts in "check" mode, with the number from the "mobile" extra shown
 * read-only. Any other mode passed to showLayout clears the fields for a new number.
 * WMFloatMobileRebindPresenter holds the current number and the mode in its action field, and the
 * activity reads action to name its statistics events. The code countdown steps findpass_time
 * through mhandler once a second.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.presenter.Float.WMFloatMobileRebindPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatMobileRebindViewInterface;

public class WMFloatMobileRebindActivity extends WMFloatBaseActivity<WMFloatMobileRebindViewInterface, WMFloatMobileRebindPresenter> implements WMFloatMobileRebindViewInterface {

    private EditText mobileText;
    //    获取获取验证码按钮、密保设置中
    private Button getMobileCodeBtn, setBtn;
    private EditText moblieCodeText;
    private TextView getMobileCodeTimeText;
    /**
     * Countdown seconds. 120 is idle, and 0 means the next step resets the value and restores the
     * code button.
     */
    private int findpass_time = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        layoutId = "wm_activity_float_mobile_rebind";
        if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait) {
            layoutId = "wm_activity_float_mobile_rebind_portrait";
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Set before showLayout("check"), which copies it into the number field. It is null if the
        // extra is absent.
        mPersenter.currentMobile = intent.getStringExtra("mobile");
        setTitle("确认密保手机");
        // initView comes first because showLayout and _initRBindMobile use setBtn and the fields
        // it looks up.
        initView();
        showLayout("check");
        _initRBindMobile();

    }

    private void _initRBindMobile() {

        getMobileCodeBtn = findViewById(WMCPResourceUtil.getId(this, "wm_get_mobile_code"));
        //点击提交按钮
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The event name follows the current mode, for example "safe_check_click" in check
                // mode.
                wmStatistics.doStatistics("safe_" + mPersenter.action + "_click");
                String mobile = mobileText.getText().toString();

                String mobileCode = moblieCodeText.getText().toString();

                //提交核对或重绑
                try {
                    // The same button submits in both modes, and the mode is kept in
                    // mPersenter.action. Exceptions are printed and swallowed so the screen stays
                    // open.
                    mPersenter.submit(mobile, mobileCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
//        点击获取验证码
        getMobileCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In check mode this produces "safe_checksend_click".
                wmStatistics.doStatistics("safe_" + mPersenter.action + "send_click");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                String mobile = mobileText.getText().toString();

                try {
                    // In check mode the field is disabled and holds the current number, so that
                    // number is what is sent.
                    mPersenter.getMobileCode(mobile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initView() {
        mobileText = findViewById(WMCPResourceUtil.getId(this, "wm_mobile"));
        moblieCodeText = findViewById(WMCPResourceUtil.getId(this, "wm_mobile_code"));
        getMobileCodeTimeText = findViewById(WMCPResourceUtil.getId(this, "get_mobile_code_time"));
        setBtn = findViewById(WMCPResourceUtil.getId(this, "set_btn"));
    }

    @Override
    protected WMFloatMobileRebindPresenter newPersenter() {
        return new WMFloatMobileRebindPresenter();
    }


    /**
     * 向用户展示正在执行
     */
    @Override
    public void showIngDialog(String title) {
        WMUtils.doShowProgressDialog(this, title);
    }

    /**
     * 取消用户执行中标识
     */
    @Override
    public void cancelIningDialog() {
        WMUtils.doCancelProgressDialog(this);
    }

    @Override
    public void showDoneMsgToast(String msg) {
        WMUtils.doShowToast(msg);
    }

    @Override
    public void showLayout(String action) {
        // Stored first so that later clicks and statistics names see the new mode.
        mPersenter.action = action;
        if ("check".equals(action)) {
//        核对
            mobileText.setText(mPersenter.currentMobile);
            // Locked so the check runs against the number passed in from the bind screen.
            mobileText.setEnabled(false);
            setBtn.setText("提交");
        } else {
            setTitle("修改密保手机");
            mobileText.setText("");
            moblieCodeText.setText("");
            mobileText.setEnabled(true);
            mobileText.setHint("新密保手机");
            //        重绑
            setBtn.setText("修改密保手机");
            // Zero makes the next countdown step end any running countdown: it restores the code
            // button and resets to 120 instead of showing a number. If no countdown is running,
            // the next showMobileCodeCountDown first meets this reset. The timer text then appears
            // on the tick a second later.
            findpass_time = 0;
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 292:
                    // The delayed tick keeps resending 292 while the step reports counting, giving
                    // roughly one step per second.
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getMobileCodeCountDown()) {
                                mhandler.sendEmptyMessage(292);
                            }
                        }
                    }, 1000);
                    break;
            }
        }
    };

    @Override
    public void showMobileCodeCountDown() {
        // Runs the first step at once, then starts the one-second chain.
        getMobileCodeCountDown();
        mhandler.sendEmptyMessage(292);
    }

    /**
     * Advances one step. At 120 it shows "倒计时120s" and hides the button. 119 down to 1 are shown
     * one per tick. At 0 it restores the button, resets to 120 and returns false to stop the
     * chain.
     */
    private boolean getMobileCodeCountDown() {
        boolean isCounting = true;
        if (findpass_time == 120) {
            findpass_time--;
            getMobileCodeBtn.setVisibility(View.GONE);
            getMobileCodeTimeText.setText("倒计时120s");
            getMobileCodeTimeText.setVisibility(View.VISIBLE);
        } else if (findpass_time == 0) {
            findpass_time = 120;
            getMobileCodeBtn.setVisibility(View.VISIBLE);
            getMobileCodeTimeText.setVisibility(View.GONE);
            isCounting = false;
        } else {
            getMobileCodeTimeText.setText("倒计时" + findpass_time + "s");
            findpass_time--;
        }
        return isCounting;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The code countdown ends with the screen.
        mhandler.removeCallbacksAndMessages(null);
    }
}
