/*
 * Shows the screen for binding a security phone number to the account or, once one is bound, the
 * masked number with a link to rebind it. The activity only collects input and renders views. A
 * WMFloatMobileBindPresenter, created through newPersenter, receives the bind and code requests.
 * It reports back through the view-interface methods: showLayout, showMobileCodeCountDown, toasts
 * and progress dialogs. onCreate hides both panels, and onResume calls the presenter's
 * initBindMobile each time the screen comes to the foreground. The code-request countdown is held
 * in findpass_time and stepped once a second by mhandler.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.presenter.Float.WMFloatMobileBindPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatMobileBindViewInterface;

public class WMFloatMobileBindActivity extends WMFloatBaseActivity<WMFloatMobileBindViewInterface, WMFloatMobileBindPresenter> implements WMFloatMobileBindViewInterface {

    private EditText mobileText;
    private EditText moblieCodeText;
    private TextView getMobileCodeTimeText;
    private TextView toRebindText;
    private TextView showMobileText;
    private LinearLayout bindMobileLayout, showMobileLayout;

    private Button getMobileCodeBtn;
    /**
     * Seconds left on the verification-code countdown. 120 means idle and ready to start. 0 means
     * the next step ends the countdown and resets the value.
     */
    private int findpass_time = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = "wm_activity_float_mobilebind";
        // A portrait direction in WMDataCenter picks the portrait variant of the layout. layoutId
        // is set before super.onCreate is called.
        if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait) {
            layoutId = "wm_activity_float_mobilebind_portrait";
        }
        super.onCreate(savedInstanceState);
        setTitle("密保手机");
        // initView must come before showLayout and _initShowMobile, which use the views it looks
        // up.
        initView();
        // Both panels start hidden; which one appears is settled by a later showLayout call.
        showLayout("gone");
        _initBindMobile();
        _initShowMobile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WMLog.e("WMFloatMobileBindActivity:onResume");
        // Runs on each return to the foreground, for instance when the rebind screen started from
        // here closes.
        mPersenter.initBindMobile();
    }

    /**
     * Fills the bound-number panel and wires the rebind link. It runs from onCreate and again from
     * showLayout. Each run reads the number from the presenter again and replaces the click
     * listener, so the listener carries the latest value.
     */
    private void _initShowMobile() {
        final String mobile = mPersenter.getBindMobile();
        WMLog.e("init,bind," + mobile);
        toRebindText = findViewById(WMCPResourceUtil.getId(this, "wm_bind_rebindmobile"));
        if (mobile != null) {
            // Masks the middle five digits, so "13812345678" gives "138*****678". The number needs
            // at least 11 characters. With a null number the text is left as it was.
            String mobileDisplay = mobile.substring(0, 3) + "*****" + mobile.substring(8, 11);
            showMobileText.setText("您的手机号：" + mobileDisplay);
        }

        toRebindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WMFloatMobileBindActivity.this, WMFloatMobileRebindActivity.class);
                // Hands the unmasked number to the rebind screen, which reads it as its current
                // number. The extra is null if the presenter had none.
                intent.putExtra("mobile", mobile);
                startActivity(intent);
            }
        });
    }

    private void _initBindMobile() {

        // setBtn is kept only as a local. The code button is a field because the countdown toggles
        // its visibility.
        Button setBtn = findViewById(WMCPResourceUtil.getId(this, "set_btn"));
        getMobileCodeBtn = findViewById(WMCPResourceUtil.getId(this, "wm_get_mobile_code"));
        //点击立即绑定按钮
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The click is counted before the input is submitted, whether or not the
                // submission succeeds.
                wmStatistics.doStatistics("safe_bind_click");
                String mobile = mobileText.getText().toString();

                String mobileCode = moblieCodeText.getText().toString();

                //开始安全手机绑定
                try {
                    // Raw field text is passed unchecked. Any exception from the presenter is
                    // printed and swallowed, so a failed click leaves the screen running.
                    mPersenter.bindMobile(mobile, mobileCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
//        点击获取验证码
        getMobileCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wmStatistics.doStatistics("safe_send_click");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                String mobile = mobileText.getText().toString();

                try {
                    // Only the typed number is sent. An exception is printed and the click is
                    // otherwise ignored.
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
        bindMobileLayout = findViewById(WMCPResourceUtil.getId(this, "wm_bind_mobile_layout"));
        showMobileLayout = findViewById(WMCPResourceUtil.getId(this, "wm_show_mobile_layout"));
        showMobileText = findViewById(WMCPResourceUtil.getId(this, "wm_bind_mobile"));
    }

    @Override
    protected WMFloatMobileBindPresenter newPersenter() {
        return new WMFloatMobileBindPresenter();
    }

    /**
     * Advances the countdown by one step and returns whether it should keep ticking. At 120 it
     * hides the code button, shows "倒计时120s" and drops to 119. Each later tick shows the current
     * value and then decrements, so 119 down to 1 are shown. At 0 it restores the button, hides
     * the timer, resets to 120 and returns false, which stops the tick chain.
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
        // Any action other than "bind" or "gone" shows the bound-number panel and refreshes its
        // text and rebind link through _initShowMobile.
        if ("bind".equals(action)) {
            bindMobileLayout.setVisibility(View.VISIBLE);
            showMobileLayout.setVisibility(View.GONE);
        } else if ("gone".equals(action)) {
            showMobileLayout.setVisibility(View.GONE);
            bindMobileLayout.setVisibility(View.GONE);
        } else {
            showMobileLayout.setVisibility(View.VISIBLE);
            bindMobileLayout.setVisibility(View.GONE);
            _initShowMobile();
        }
    }


    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity, and every tick updates views on that thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 292:
                    // Each 292 message schedules one tick a second later. The tick sends 292 again
                    // only while the countdown step reports it is still counting.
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
        // The first step runs at once, so the button is hidden immediately. The message then
        // starts the one-second chain, which shows 119 after about a second.
        getMobileCodeCountDown();
        mhandler.sendEmptyMessage(292);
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
