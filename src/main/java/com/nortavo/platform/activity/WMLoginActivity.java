/*
 * Drives the platform's login and registration screen: six page layouts live in one activity and
 * are swapped in place, with a stack recording each page shown. onCreate builds the pages and the
 * shared click listeners, then asks the presenter to load the saved user; the presenter calls back
 * through the view-interface methods at the bottom to pick the first page and wire each page's
 * buttons. Every button only reads its text fields and passes them to the presenter, logging and
 * uploading any exception it throws. A Handler plus reg_time and findpass_time run the two
 * SMS-code countdowns. A popup list shows past accounts for picking or deleting.
 */
package com.nortavo.platform.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMExceptionUtil;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMSocket;
import com.nortavo.platform.common.WMStatistics;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.model.WMDBUser;
import com.nortavo.platform.presenter.WMLoginPresenter;
import com.nortavo.platform.viewinterface.WMLoginViewInterface;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 平台登陆、注册界面
 */
public class WMLoginActivity extends WMBaseActivity<WMLoginViewInterface, WMLoginPresenter> implements WMLoginViewInterface {
    /**
     * Login page inputs; the presenter fills them through setHistoryAccountToEdit, and the login
     * button reads them.
     */
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    /**
     * Inputs for mobile registration, account registration, password recovery and the
     * other-platform login page; each page's button reads only its own group.
     */
    private EditText regMobileET, regMobilePwdET, regMobileCodeET, regAccountET, regAccountPwdET, findpwdMobileET, findpwdMobileCodeET, findpwdPasswordET, foLoginAccountET, foLoginPwdET;
    private TextView autoLoginBox;
    /**
     * The two agreement boxes are read at submit time as the userAgreement flag handed to the
     * presenter.
     */
    private CheckBox autoLoginCheckbox, accountRegAgreementCheckbox, mobileRegAgreementCheckbox;
    /**
     * Rebuilt by initPopView on each showHistoryLoginAccountPop call; setHistoryAccountToEdit and
     * the row delete buttons dismiss it, so it must have been built before they run.
     */
    private PopupWindow mPopView;


    /**
     * Each get-code button is swapped with its countdown label while a countdown runs and restored
     * when the count ends.
     */
    private Button regGetMobileCode;
    private Button findPwdGetMobileCode;
    private TextView regGetMobileCodeTime;
    private TextView findPwdGetMobileCodeTime;
    /**
     * Seconds left in each countdown. 120 means idle, so the first tick hides the button, and 0
     * makes the next tick reset to 120 and stop the loop.
     */
    private int reg_time, findpass_time;

    // 各页面的布局文件
    private HashMap<String, LinearLayout> layoutMap;
    // 页面栈 添加每次切换的layout
    private Stack<String> historyLayout;



    public WMLoginActivity() {
        // layoutMap holds the six page views by key, and historyLayout gets one push per page
        // switch. Both exist before onCreate, so setLayoutShow can use them at any time
        // afterwards.
        layoutMap = new HashMap<>();
        historyLayout = new Stack<>();
        reg_time = 120;
        findpass_time = 120;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id below are looked up by resource name through
        // WMCPResourceUtil, not by generated R constants.
        setContentView(WMCPResourceUtil.getLayoutId(this, "wm_activity_login"));
        // _initAll must finish before the presenter is asked for the saved user. The presenter's
        // reply reaches setLayoutShow, which needs layoutMap filled and wmStatistics created.
        _initAll();
        mPersenter.initLoginUserInfo();
    }

    @Override
    protected WMLoginPresenter newPersenter() {
        return new WMLoginPresenter();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The decor view has its final size only once the window has focus. Before that its width
        // and height can still be 0.
        if (hasFocus) {
            View view = getWindow().getDecorView();
            mPersenter.setWidthAndHeight(view.getWidth(), view.getHeight());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 998: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first, non-repeated back press returns false without reaching super, so the
            // activity's default back handling never starts. Pages are left through their own back
            // buttons instead.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int dip2px(float dipValue) {
        float scale = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 25 dip gives
        // 37.5 + 0.5 = 38 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Fills layoutMap with six keys: reg_type, mobile_reg, account_reg, login, findpass and
     * fologin. These are the only keys setLayoutShow can show. Also sets the version labels,
     * agreement checkbox icons and page-switch listeners, and finally creates wmStatistics.
     */
    private void _initAll() {
        LinearLayout temp_layout;
        // 各种类型登陆注册的布局
        temp_layout = findViewById(WMCPResourceUtil.getId(this, "reg_type_choose_layout"));
        layoutMap.put("reg_type", temp_layout);
        temp_layout = findViewById(WMCPResourceUtil.getId(this, "mobile_reg_layout"));
        layoutMap.put("mobile_reg", temp_layout);
        temp_layout = findViewById(WMCPResourceUtil.getId(this, "account_reg_layout"));
        layoutMap.put("account_reg", temp_layout);
        temp_layout = findViewById(WMCPResourceUtil.getId(this, "login_layout"));
        layoutMap.put("login", temp_layout);
        temp_layout = findViewById(WMCPResourceUtil.getId(this, "findpwd_layout"));
        layoutMap.put("findpass", temp_layout);
        temp_layout = findViewById(WMCPResourceUtil.getId(this, "fologin_layout"));
        layoutMap.put("fologin", temp_layout);

        // sdk版本号显示
        String version = getResources().getString(WMCPResourceUtil.getStringId(this, "wmSDKVersion"));
        // The version resource is a format string, and the SDK version constant is put into its
        // placeholder.
        version = String.format(version, WMConsts.WMPlatformSDK_VERSION);
        // i runs from 1 to 6, so version_tx_1 through version_tx_6 all get the same text. A
        // missing id among them would make findViewById return null and setText throw.
        for (int i = 1; i < 7; i++) {
            TextView version_n = (TextView) findViewById(WMCPResourceUtil.getId(this, "version_tx_" + i));
            version_n.setText(version);
        }

        // The notice string holds HTML markup and is rendered with Html.fromHtml on the account
        // registration page.
        String accountRegNotice = getResources().getString(WMCPResourceUtil.getStringId(this, "wmAccountRegNotice"));
        mUserNameEditText = findViewById(WMCPResourceUtil.getId(this, "login_account_et"));
        mPasswordEditText = findViewById(WMCPResourceUtil.getId(this, "login_pwd_et"));
        autoLoginBox = findViewById(WMCPResourceUtil.getId(this, "auto_login_text"));
        autoLoginCheckbox = (CheckBox) findViewById(WMCPResourceUtil.getId(this, "auto_login_checkbox"));

        TextView loginForgetPwd = findViewById(WMCPResourceUtil.getId(this, "login_forgetpwd"));
        TextView loginAccountRegBtn = findViewById(WMCPResourceUtil.getId(this, "login_accountreg_btn"));
        TextView loginMobileRegBtn = findViewById(WMCPResourceUtil.getId(this, "login_mobilereg_btn"));
        TextView foLoginBtn = findViewById(WMCPResourceUtil.getId(this, "login_fouserlogin_btn"));


//        注册类型选择界面
        LinearLayout regTypeChooseAccount = findViewById(WMCPResourceUtil.getId(this, "reg_type_choose_account"));
        TextView regTypeChooseMobile = findViewById(WMCPResourceUtil.getId(this, "reg_type_choose_mobile"));
        TextView regTypeChooseLogin = findViewById(WMCPResourceUtil.getId(this, "reg_type_choose_login"));
//        手机号码注册界面
        regMobileET = findViewById(WMCPResourceUtil.getId(this, "reg_mobile_et"));
        regMobilePwdET = findViewById(WMCPResourceUtil.getId(this, "reg_mobile_pwd_et"));
        regMobileCodeET = findViewById(WMCPResourceUtil.getId(this, "reg_mobile_code_et"));
        mobileRegAgreementCheckbox = findViewById(WMCPResourceUtil.getId(this, "reg_mobile_agreement_checkbox"));
        TextView mobileRegAgreementText = findViewById(WMCPResourceUtil.getId(this, "reg_mobile_agreement_txt"));
        TextView mobileRegAgreementUrl = findViewById(WMCPResourceUtil.getId(this, "reg_mobile_agreement_detail"));
        ImageView mobileRegBack = (ImageView) findViewById(WMCPResourceUtil.getId(this, "mobile_reg_back"));

//       账户注册界面
        regAccountET = (EditText) findViewById(WMCPResourceUtil.getId(this, "reg_account_et"));
        regAccountPwdET = (EditText) findViewById(WMCPResourceUtil.getId(this, "reg_account_pwd_et"));
        accountRegAgreementCheckbox = (CheckBox) findViewById(WMCPResourceUtil.getId(this, "reg_account_agreement_checkbox"));
        TextView accountRegAgreementText = (TextView) findViewById(WMCPResourceUtil.getId(this, "reg_account_agreement_txt"));
        TextView accountRegAgreementUrl = (TextView) findViewById(WMCPResourceUtil.getId(this, "reg_account_agreement_detail"));
        ImageView accountRegBack = (ImageView) findViewById(WMCPResourceUtil.getId(this, "account_reg_back"));
        TextView accountRegNoticeText = (TextView) findViewById(WMCPResourceUtil.getId(this, "account_reg_notice"));
        accountRegNoticeText.setText(Html.fromHtml(accountRegNotice));


//找回密码界面
        findpwdMobileET = (EditText) findViewById(WMCPResourceUtil.getId(this, "findpwd_mobile_et"));
        findpwdPasswordET = (EditText) findViewById(WMCPResourceUtil.getId(this, "findpwd_pwd_et"));
        findpwdMobileCodeET = (EditText) findViewById(WMCPResourceUtil.getId(this, "findpwd_code_et"));
        ImageView findpwdBack = (ImageView) findViewById(WMCPResourceUtil.getId(this, "findpwd_back"));

//非本平台账号登陆界面
        foLoginAccountET = (EditText) findViewById(WMCPResourceUtil.getId(this, "fologin_account_et"));
        foLoginPwdET = (EditText) findViewById(WMCPResourceUtil.getId(this, "fologin_pwd_et"));
        TextView wmloginBack = (TextView) findViewById(WMCPResourceUtil.getId(this, "fologin_back_btn"));

//回退登陆界面监听器
        View.OnClickListener goBackLoginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutShow("login");
            }
        };
//手机版注册界面切换监听器
        View.OnClickListener goMobileRegListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutShow("mobile_reg");
            }
        };
//账号版注册界面切换监听器
        View.OnClickListener goAccountRegListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLayoutShow("account_reg");
            }
        };
//找回密码界面切换监听器
        View.OnClickListener goFindPassListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutShow("findpass");
            }
        };
//非本平台账号登录界面切换监听器
        View.OnClickListener goFOLoginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutShow("fologin");
            }
        };
//所有页面回退监听器
        View.OnClickListener goBackListener = new View.OnClickListener() {
            // Shared by every page's back control. It pops the current page, then shows the page
            // now on top of the stack.
            @Override
            public void onClick(View view) {
                String layout = "";
                try {
                    // If the stack is already empty, pop throws, peek is never reached, and layout
                    // stays "". Nothing is shown.
                    historyLayout.pop();
                    // Peek does not remove the entry. setLayoutShow then pushes the same key
                    // again, so after going back the stack ends with that key twice. For example,
                    // [login, findpass] becomes [login, login].
                    layout = historyLayout.peek();
                } catch (EmptyStackException e) {
                    e.printStackTrace();
                    WMExceptionUtil.uploadLog(e);   // catch错误堆栈信息，作为日志上传
                }
                // Skips the switch when the stack could not give a key, which leaves the current
                // page visible.
                if (!"".equals(layout)) {
                    setLayoutShow(layout);
                }
            }
        };
        // The dimension resource read as a string has a form such as "24.0dip". Splitting on "dip"
        // and keeping the first part leaves "24.0" to parse. A value written in another unit would
        // not parse this way.
        String regAgreementCheckBoxSize = getResources().getString(WMCPResourceUtil.getDimenId(this, "wmLoginRegAgreementCheckboaxWidth"));
        float regAgreementSize = Float.parseFloat(regAgreementCheckBoxSize.split("dip")[0]);
        String checkBoxSize = getResources().getString(WMCPResourceUtil.getDimenId(this, "wmLoginAutoLoginCheckboaxWidth"));
        float size = Float.parseFloat(checkBoxSize.split("dip")[0]);
        // Each checkbox gets its own Drawable instance, so bounds set for one do not change the
        // icon of another.
        Drawable drawable = getResources().getDrawable(WMCPResourceUtil.getDrawableId(this, "wm_checkbox_select"));
        // The icon is sized from the dimension resource through dip2px and set as the top compound
        // drawable. setCompoundDrawables takes these bounds as given.
        drawable.setBounds(1, 1, dip2px(regAgreementSize), dip2px(regAgreementSize));
        mobileRegAgreementCheckbox.setCompoundDrawables(null, drawable, null, null);
        drawable = getResources().getDrawable(WMCPResourceUtil.getDrawableId(this, "wm_checkbox_select"));
        drawable.setBounds(1, 1, dip2px(regAgreementSize), dip2px(regAgreementSize));
        accountRegAgreementCheckbox.setCompoundDrawables(null, drawable, null, null);
        // 用户协议的勾选与查看
        mobileRegAgreementText.setOnClickListener(mobileAgreementClick);
        accountRegAgreementText.setOnClickListener(accountAgreementClick);
        mobileRegAgreementUrl.setOnClickListener(user_agreement);
        accountRegAgreementUrl.setOnClickListener(user_agreement);
        drawable = getResources().getDrawable(WMCPResourceUtil.getDrawableId(this, "wm_checkbox_select"));
        drawable.setBounds(1, 1, dip2px(size), dip2px(size));
        // The auto-login box is sized from its own dimension, separate from the agreement boxes.
        autoLoginCheckbox.setCompoundDrawables(null, drawable, null, null);

        // The label toggles the checkbox, which gives it a larger tap area.
        autoLoginBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoLoginCheckbox.isChecked()) {
                    autoLoginCheckbox.setChecked(false);
                } else {
                    autoLoginCheckbox.setChecked(true);
                }
            }
        });
        loginForgetPwd.setOnClickListener(goFindPassListener);
        loginAccountRegBtn.setOnClickListener(goAccountRegListener);
        loginMobileRegBtn.setOnClickListener(goMobileRegListener);
        regTypeChooseMobile.setOnClickListener(goMobileRegListener);
        // With the switch set to 1, tapping the account choice registers at once with the
        // generated name and password from _accountRegInit. Otherwise it opens the account
        // registration page so the user can edit them.
        if (WMConsts.SDK_REG_SWITCH == 1) {
            regTypeChooseAccount.setOnClickListener(accountRegListener);
        } else {
            regTypeChooseAccount.setOnClickListener(goAccountRegListener);
        }
        // From the type chooser, login is reached with a plain switch that pushes onto the stack,
        // not with the back listener.
        regTypeChooseLogin.setOnClickListener(goBackLoginListener);
        // All four back controls share one stack-based listener, so where each returns to depends
        // only on history, not on which page it sits on.
        mobileRegBack.setOnClickListener(goBackListener);
        accountRegBack.setOnClickListener(goBackListener);
        findpwdBack.setOnClickListener(goBackListener);

        foLoginBtn.setOnClickListener(goFOLoginListener);
        wmloginBack.setOnClickListener(goBackListener);
        // Sends the login/registration-page notice through the shared socket singleton when the
        // screen is built.
        WMSocket.getInstance().loginRegPage();
        // Created last in _initAll, but setLayoutShow uses it. No page switch may happen before
        // this line runs.
        wmStatistics = new WMStatistics("WMLoginActivity");
    }

    /**
     * 通过传入的key来决定显示哪个layout
     * 隐藏其它的layout
     */
    private void setLayoutShow(String layout_key) {
        // 将要现实的layout放入栈中
        historyLayout.push(layout_key);

        // 隐藏所有layout
        Iterator iter = layoutMap.entrySet().iterator();
        // Every page is hidden first, so exactly one layout is visible afterwards.
        while (iter.hasNext()) {
            Map.Entry<String, LinearLayout> entry = (Map.Entry) iter.next();
            // The key must be one of the six put in _initAll. For any other key, layoutMap.get
            // returns null and setVisibility throws.
            entry.getValue().setVisibility(View.GONE);
        }
        // 显示目标
        layoutMap.get(layout_key).setVisibility(View.VISIBLE);

        // 统计
        wmStatistics.doStatistics("activity_view_" + layout_key);
    }

    //点击查看注册用户协议监听器
    View.OnClickListener user_agreement = new View.OnClickListener() {
        // Opens the agreement in WMWebViewActivity, passing the address through the "url" extra.
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(WMLoginActivity.this, WMWebViewActivity.class);
            intent.putExtra("url", "http://login.sdk-platform.example/reg/agreement/");
            startActivity(intent);
        }
    };
    //点击选择手机版注册用户协议监听器
    View.OnClickListener mobileAgreementClick = new View.OnClickListener() {
        // Flips the mobile agreement box on each tap of its label text. The account version below
        // does the same for the account box.
        @Override
        public void onClick(View view) {
            if (mobileRegAgreementCheckbox.isChecked()) {
                mobileRegAgreementCheckbox.setChecked(false);
            } else {
                mobileRegAgreementCheckbox.setChecked(true);
            }
        }
    };
    //点击选择账户版注册用户协议监听器
    View.OnClickListener accountAgreementClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (accountRegAgreementCheckbox.isChecked()) {
                accountRegAgreementCheckbox.setChecked(false);
            } else {
                accountRegAgreementCheckbox.setChecked(true);
            }
        }
    };

    //一键随机注册监听器
    private View.OnClickListener accountRegListener = new View.OnClickListener() {
        // Uses whatever is in the account fields, which _accountRegInit fills with a generated
        // name and password. The agreement is passed as accepted (true) without reading the
        // checkbox.
        @Override
        public void onClick(View view) {
            String userName = regAccountET.getText().toString();
            String password = regAccountPwdET.getText().toString();
            try {
                mPersenter.accountReg(userName, password, true, WMLoginActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                WMExceptionUtil.uploadLog(e);   // catch错误堆栈信息，作为日志上传
            }
        }
    };

    /**
     * 初始化登陆进入界面
     */
    private void _loginInit(final WMDBUser oldDBUser) {
//若存在最新登录用户，自动显示到输入框
        if (oldDBUser != null) {
            // Pre-fills the most recent user's name. The password field gets "save" followed by
            // that user's id rather than a typed password.
            mUserNameEditText.setText(oldDBUser.userName);
            mPasswordEditText.setText("save" + oldDBUser.userId);
        }
        // The arrow opens the history account list and the commit button submits login. Both are
        // wired here and not in _initAll, because they depend on the presenter's saved-user reply.
        final ImageView arrow = findViewById(WMCPResourceUtil.getId(this, "login_arrow_btn"));
        final Button login_btn = findViewById(WMCPResourceUtil.getId(this, "login_commit"));
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name field is disabled and the keyboard hidden for both fields while the
                // presenter prepares the history list. The field is re-enabled right after the
                // call returns.
                WMLoginActivity.this.mUserNameEditText.setEnabled(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mUserNameEditText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
                mPersenter.showHistoryLoginAccount(WMLoginActivity.this);
                WMLoginActivity.this.mUserNameEditText.setEnabled(true);
            }
        });
        // 登陆按钮
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
                String userName = mUserNameEditText.getText().toString();
                String password = mPasswordEditText.getText().toString();
                // The auto-login choice is read at tap time, so it reflects any change the
                // presenter made through initSelectAutoLogin.
                boolean autoLogin = autoLoginCheckbox.isChecked();
                try {
                    mPersenter.login(userName, password, autoLogin);
                } catch (Exception e) {
                    e.printStackTrace();
                    WMExceptionUtil.uploadLog(e);   // catch错误堆栈信息，作为日志上传
                }
            }
        });
    }

    private void _accountRegInit() {
        // Each call overwrites the account fields with a new generated name and random password
        // from WMUtils.
        regAccountET.setText(WMUtils.getAutoCreateUserName());
        regAccountPwdET.setText(WMUtils.getRandomPassword());
//点击账户密码输入框，出现电子光标
        regAccountPwdET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the field makes its cursor visible. Returning false lets the touch go
                // on to normal EditText handling, so focus and the keyboard still work.
                regAccountPwdET.setCursorVisible(true);
                return false;
            }
        });
        Button quick_reg_btn = (Button) findViewById(WMCPResourceUtil.getId(this, "reg_account_commit"));
        quick_reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(regAccountET.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(regAccountPwdET.getWindowToken(), 0);
                String userName = regAccountET.getText().toString();
                String password = regAccountPwdET.getText().toString();
                // Unlike the chooser's shortcut, this button sends the real checkbox state as the
                // agreement flag.
                boolean userAgreement = accountRegAgreementCheckbox.isChecked();
                try {
                    mPersenter.accountReg(userName, password, userAgreement, WMLoginActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    WMExceptionUtil.uploadLog(e);   // catch错误堆栈信息，作为日志上传
                }
            }
        });
    }

    private void _mobileRegInit() {
// 点击输入框，文字光标闪烁
        regMobileET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                regMobileET.setCursorVisible(true);
                return false;
            }
        });
        regMobilePwdET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                regMobilePwdET.setCursorVisible(true);
                return false;
            }
        });
        regMobileCodeET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                regMobileCodeET.setCursorVisible(true);
                return false;
            }
        });
        // Button and countdown label start in the idle state: button visible, label hidden.
        // Countdowns from earlier runs are undone this way.
        regGetMobileCode = (Button) findViewById(WMCPResourceUtil.getId(this, "reg_mobile_get_code"));
        regGetMobileCodeTime = (TextView) findViewById(WMCPResourceUtil.getId(this, "reg_mobile_get_code_time"));
        Button register_login_btn = (Button) findViewById(WMCPResourceUtil.getId(this, "reg_mobile_commit"));
        regGetMobileCode.setVisibility(View.VISIBLE);
        regGetMobileCodeTime.setVisibility(View.GONE);
        regGetMobileCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
// 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(regMobileET.getWindowToken(), 0);
                String mobile = regMobileET.getText().toString();
                try {
                    // "reg" tells the presenter which flow the code is for. The presenter later
                    // starts the matching countdown through showMobileCodeCountDown.
                    mPersenter.getMobileCode(mobile, "reg");
                } catch (Exception e) {
                    e.printStackTrace();
                    WMExceptionUtil.uploadLog(e);
                }
            }
        });
// 手机注册按钮
        register_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = regMobileET.getText().toString();
                String password = regMobilePwdET.getText().toString();
                String mobile_code = regMobileCodeET.getText().toString();
                boolean userAgreement = mobileRegAgreementCheckbox.isChecked();
                try {
                    // Sends the number, password, received code and agreement flag together. The
                    // presenter checks them.
                    mPersenter.mobileReg(mobile, password, mobile_code, userAgreement);
                } catch (Exception e) {
                    e.printStackTrace();
                    WMExceptionUtil.uploadLog(e);   // catch错误堆栈信息，作为日志上传
                }
            }
        });

    }

    private void _findPwdInit() {
        findpwdMobileET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                findpwdMobileET.setCursorVisible(true);
                return false;
            }
        });
        findpwdMobileCodeET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                findpwdMobileCodeET.setCursorVisible(true);
                return false;
            }
        });
        findpwdPasswordET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                findpwdPasswordET.setCursorVisible(true);
                return false;
            }
        });
        // Password recovery uses its own button, label and findpass_time, so its countdown runs
        // separately from registration.
        findPwdGetMobileCode = (Button) findViewById(WMCPResourceUtil.getId(this, "findpwd_get_code"));
        findPwdGetMobileCodeTime = (TextView) findViewById(WMCPResourceUtil.getId(this, "findpwd_get_code_time"));
        findPwdGetMobileCode.setVisibility(View.VISIBLE);
        findPwdGetMobileCodeTime.setVisibility(View.GONE);
        Button findpass_ok_btn = (Button) findViewById(WMCPResourceUtil.getId(this, "findpwd_commit"));
// 点击获取验证码
        findPwdGetMobileCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findpwdMobileET.getWindowToken(), 0);
                String mobile = findpwdMobileET.getText().toString();
                try {
                    // "findpass" marks the code request as recovery. It also picks the 292
                    // countdown loop when showMobileCodeCountDown is called back.
                    mPersenter.getMobileCode(mobile, "findpass");
                } catch (Exception e) {
                    e.printStackTrace();
                    WMExceptionUtil.uploadLog(e);   // catch错误堆栈信息，作为日志上传
                }
            }
        });
//密码成功找回
        findpass_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findpwdPasswordET.getWindowToken(), 0);

                String mobile = findpwdMobileET.getText().toString();
                String mobile_code = findpwdMobileCodeET.getText().toString();
                String password = findpwdPasswordET.getText().toString();
                try {
                    // Only the number, code and new password are sent here. There is no agreement
                    // flag in this flow.
                    mPersenter.findPass(mobile, mobile_code, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    WMExceptionUtil.uploadLog(e);   // catch错误堆栈信息，作为日志上传
                }
            }
        });


    }

    private void _foLogin() {
        // The other-platform login page has only this button, which sends its two fields to the
        // presenter's fologin.
        final Button login_btn = (Button) findViewById(WMCPResourceUtil.getId(this, "fologin_commit"));
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(foLoginAccountET.getWindowToken(), 0);

                String userName = foLoginAccountET.getText().toString();
                String password = foLoginPwdET.getText().toString();
                try {
                    mPersenter.fologin(userName, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    WMExceptionUtil.uploadLog(e);   // catch错误堆栈信息，作为日志上传
                }
            }
        });
    }

    /**
     * ---------------------- 验证短信逻辑
     * 分两种情况：
     * 一：发送验证短信逻辑
     * 二：当倒记时120秒结束时，恢复发送验证短信按钮的显示，完成后，回调自己，然后false，表示结束
     */
    private Handler mhandler = new Handler() {
        // Message 291 runs the registration countdown and 292 runs the recovery countdown. Each
        // message schedules one tick a second later. The tick sends the same message again while
        // getMobileCodeCountDown returns true, so the loop continues one step per second until it
        // returns false.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291: {
                    mhandler.postDelayed(new Runnable() {
                        public void run() {
                            if (getMobileCodeCountDown("reg")) {
                                mhandler.sendEmptyMessage(291);
                            }
                        }
                    }, 1000);
                    break;
                }
                case 292: {
                    mhandler.postDelayed(new Runnable() {
                        public void run() {
                            if (getMobileCodeCountDown("findpass")) {
                                mhandler.sendEmptyMessage(292);
                            }
                        }
                    }, 1000);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Advances one countdown by one step and returns whether another tick is needed. For reg, the
     * first call at 120 hides the button, shows 120s and moves to 119. Later ticks show 119s down
     * to 1s. The tick at 0 restores the button, resets to 120 and returns false. That is about 120
     * seconds in all. An unknown type returns false at once.
     */
    private boolean getMobileCodeCountDown(String type) {
        boolean result = true;
        if ("reg".equals(type)) {
            // At 120 the label is set directly and the value drops to 119 before anything is
            // shown. This first step is taken by showMobileCodeCountDown, not by the handler.
            if (reg_time == 120) {
                reg_time--;
                regGetMobileCode.setVisibility(View.GONE);
                regGetMobileCodeTime.setText("倒计时120s");
                regGetMobileCodeTime.setVisibility(View.VISIBLE);
            } else if (reg_time == 0) {
                reg_time = 120;
                regGetMobileCode.setVisibility(View.VISIBLE);
                regGetMobileCodeTime.setVisibility(View.GONE);
                result = false;
            } else {
                // Shows the current value, then decrements, so each value stays on screen for one
                // tick.
                regGetMobileCodeTime.setText("倒计时" + reg_time + "s");
                reg_time--;
            }
        } else if ("findpass".equals(type)) {
            if (findpass_time == 120) {
                findpass_time--;
                findPwdGetMobileCode.setVisibility(View.GONE);
                findPwdGetMobileCodeTime.setText("倒计时120s");
                findPwdGetMobileCodeTime.setVisibility(View.VISIBLE);
            } else if (findpass_time == 0) {
                findpass_time = 120;
                findPwdGetMobileCode.setVisibility(View.VISIBLE);
                findPwdGetMobileCodeTime.setVisibility(View.GONE);
                result = false;
            } else {
                findPwdGetMobileCodeTime.setText("倒计时" + findpass_time + "s");
                findpass_time--;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * ---------------------- 历史账户显示相关逻辑 ----------------------
     */
    // 这个类保存了删除按钮和显示 曾经使用过的账号的元素
    class ViewHolder {
        /**
         * Caches the row's delete button and name text. A recycled row then skips repeated
         * findViewById calls.
         */
        private ImageButton btn;
        private TextView tv;
    }

    /**
     * Shows the past-account list. getCount uses the list passed in, and getItem returns the
     * position, not the row's map.
     */
    class MyAdapter extends SimpleAdapter {
        private List<HashMap<String, Object>> data;

        public MyAdapter(Context context, List<HashMap<String, Object>> data,
                         int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated from wm_dropdown_item and get a holder tag. A recycled
            // convertView reuses its tag. Listeners are set again on every bind, so they always
            // match the current position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WMLoginActivity.this).inflate(WMCPResourceUtil.getLayoutId(WMLoginActivity.this, "wm_dropdown_item"), null);
                holder.btn = (ImageButton) convertView.findViewById(WMCPResourceUtil.getId(WMLoginActivity.this, "delete"));
                holder.tv = (TextView) convertView.findViewById(WMCPResourceUtil.getId(WMLoginActivity.this, "textview"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row map must hold a "name" entry. A missing one makes toString throw.
            holder.tv.setText(data.get(position).get("name").toString());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's shown text is the user name handed to the presenter, which
                    // fills the fields through setHistoryAccountToEdit.
                    String userName = (String) ((TextView) v).getText();
                    mPersenter.queryHistoryUser(userName);
                }
            });
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
// 关闭历史账户下拉框
                    mPopView.dismiss();
                    String userName = data.get(position).get("name").toString();
                    try {
                        mPersenter.deleteHistoryAccount(userName, WMLoginActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WMExceptionUtil.uploadLog(e);   // catch错误堆栈信息，作为日志上传
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 记录登陆的账户信息的初始化
     */
    private void initPopView(List<HashMap<String, Object>> listMap) {
        // Builds a new adapter and list each time. The "name" and "drawable" keys map to the row's
        // text and delete views, but getView sets the rows itself.
        MyAdapter dropDownAdapter = new MyAdapter(this, listMap,
                WMCPResourceUtil.getLayoutId(this, "wm_dropdown_item"),
                new String[]{"name", "drawable"}, new int[]{WMCPResourceUtil.getId(this, "textview"),
                WMCPResourceUtil.getId(this, "delete")});
        ListView listView = new ListView(this);
        listView.setAdapter(dropDownAdapter);
        listView.setDivider(getResources().getDrawable(WMCPResourceUtil.getColorId(this, "PopViewDividerColor")));
        listView.setDividerHeight(1);
        listView.setCacheColorHint(Color.TRANSPARENT);
        // The popup is as wide as the user name field and as tall as its content. Focusable plus
        // outside-touchable, with a background drawable set, lets a tap outside close it.
        mPopView = new PopupWindow(listView, mUserNameEditText.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopView.setFocusable(true);
        mPopView.setOutsideTouchable(true);
        mPopView.setBackgroundDrawable(getResources().getDrawable(WMCPResourceUtil.getDrawableId(this, "wm_popview_bg")));
    }

    /**
     * ---------------------- SDK注册页面 view interface的实现----------------------
     */
    @Override
    public void initShowAndClickEvent(boolean isFirst, final WMDBUser oldDBUser) {
        // isFirst picks the page that opens the stack: the registration type chooser or the login
        // page. All five pages are then wired, whichever one is shown.
        WMLog.e("_initParam isFirst:" + isFirst);
        if (isFirst) {
            setLayoutShow("reg_type");
        } else {
            setLayoutShow("login");
        }
        _loginInit(oldDBUser);
        _accountRegInit();
        _mobileRegInit();
        _findPwdInit();
        _foLogin();
    }

    /**
     * The popup is rebuilt from listMap on every call. It is only shown, below the user name
     * field, when operatePop is true.
     */
    @Override
    public void showHistoryLoginAccountPop(final List<HashMap<String, Object>> listMap, final boolean operatePop) {
        initPopView(listMap);
        if (operatePop) {
            if (!mPopView.isShowing()) {
                mPopView.showAsDropDown(mUserNameEditText);
            } else {
                mPopView.dismiss();
            }

        }
    }

    /**
     * Fills both login fields. needHidePop closes the popup, which must already exist.
     */
    @Override
    public void setHistoryAccountToEdit(String userName, String password, boolean needHidePop) {
        mUserNameEditText.setText(userName);
        mPasswordEditText.setText(password);
        if (needHidePop)
            mPopView.dismiss();
    }

    /**
     * When the dialog button is tapped, the presenter is told the saved info is confirmed, then
     * the activity finishes.
     */
    @Override
    public void showSaveRegInfoDialag(String msg) {
        WMUtils.doShowDialog(this, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mPersenter.comfirmRegSaveInfo();
                finishLogin();
            }
        });
    }

    /**
     * Takes the first countdown step now, so the button hides at once, then starts the handler
     * loop for that flow.
     */
    @Override
    public void showMobileCodeCountDown(String type) {
        getMobileCodeCountDown(type);
        if ("reg" == type) {
            mhandler.sendEmptyMessage(291);
        } else {
            mhandler.sendEmptyMessage(292);
        }
    }

    /**
     * Any type other than login leaves the current page unchanged. A switch here also pushes onto
     * the history stack.
     */
    @Override
    public void autoSelectLayout(String type) {
        if ("login" == type)
            setLayoutShow(type);
    }

    /**
     * Lets the presenter set the auto-login box from stored settings. The login button reads the
     * box later.
     */
    @Override
    public void initSelectAutoLogin(boolean selected) {
        autoLoginCheckbox.setChecked(selected);
    }

    /**
     * The progress dialog is shown and cancelled through WMUtils with this activity as context.
     * Each show should be paired with cancelLoginingDialog.
     */
    @Override
    public void showLoginingDialog(String msg) {
        WMUtils.doShowProgressDialog(this, msg);
    }

    @Override
    public void cancelLoginingDialog() {
        WMUtils.doCancelProgressDialog(this);
    }

    @Override
    public void showLoginMsgToast(String msg) {
        WMUtils.doShowToast(msg);
    }

    /**
     * Closes the whole screen. It is reached from the presenter or from the save-info dialog,
     * since the back key is blocked.
     */
    @Override
    public void finishLogin() {
        finish();
    }
}
