/*
 * Shows an order (product name, amount, optional red packet discount) with a row of
 * payment-channel buttons, using a portrait or landscape layout chosen when the screen is built.
 * onCreate hands the intent's "data" extra to the presenter before initPayView runs, because
 * initPayView reads pay info, red packet state and channel validity from the presenter. Each
 * channel tap highlights that channel's buttons through setSelected and stores the matching
 * PayChannel on the presenter. Two popup forms, card entry and balance payment, share the single
 * mPopupWindow field. Each dims the window while it is shown and restores it on dismiss. Leaving
 * through the back key or back button goes through a confirm dialog, which reports failure to the
 * presenter before finishing.
 */
package com.nortavo.platform.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMFloatPanel;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.definedview.WMPayButton;
import com.nortavo.platform.pay.center.WMSDKPayCenter;
import com.nortavo.platform.pay.center.WMSDKPayCenter.PayChannel;
import com.nortavo.platform.presenter.WMPayPresenter;
import com.nortavo.platform.viewinterface.WMPayViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own view interface, so the presenter calls back into the show and get methods below.
 * newPersenter supplies the WMPayPresenter that the generic base class is typed on.
 */
public class WMPayActivity extends WMBaseActivity<WMPayViewInterface, WMPayPresenter> implements WMPayViewInterface {

    /**
     * Holds whichever popup is open. Both show methods dismiss and drop an open popup before
     * building a new one, and onDestroy dismisses whatever is still showing.
     */
    private PopupWindow mPopupWindow;
    /**
     * Filled once by initPayView in channel order. It holds only the buttons of the layout that
     * was inflated, so either all landscape or all portrait buttons.
     */
    private List<WMPayButton> mButtonList = new ArrayList<>();
    /**
     * Face value sent with a card payment. It starts at "10" and is overwritten by the value
     * dialog. Because it is a field, reopening the card popup shows the last value picked.
     */
    private String mCardValue = "10";
    /**
     * The red packet views below are assigned in initPayView from whichever layout was inflated.
     * They are then shared by the checkbox listener and showOrHideRedPcaket.
     */
    private LinearLayout useCheckboxLayout;
    private CheckBox useRedpacketCheckbox;
    private TextView useRedpacketTextView;
    private TextView moneyShowRedLineTextView;
    private TextView productRealAmountTextView;
    /**
     * Assigned from the portrait or landscape layout and wired to mOnClickListener at the end of
     * initPayView.
     */
    private Button nextButton;

    @Override
    protected WMPayPresenter newPersenter() {
        return new WMPayPresenter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传入参数
        mPersenter.init(getIntent().getExtras().getString("data"));
        // Must run after init, because it reads the pay info, red packet values and valid channels
        // that init set up.
        initPayView();
        // Called last, once the layout exists and a default channel has been selected.
        mPersenter.autoOpenAlipay(this);
    }

    @Override
    public void showToastAndFinish(String msg, boolean isfinished) {
        // An empty message skips the toast, so callers can finish the screen silently by passing
        // "".
        if (!"".equals(msg)) {
            WMUtils.doShowToast(msg);
        }

        if (isfinished) {
            // Failure is reported to the presenter before finish, so the result is sent even when
            // the screen closes without paying.
            mPersenter.sendPayFailed();
            this.finish();
        }
    }

    @Override
    public void showExitPayDialog() {

        // Any button dismisses the dialog, but only the positive one reports failure and closes
        // the pay screen; any other answer leaves the user on it.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                WMLog.d("which=" + which);
                dialog.dismiss();
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    mPersenter.sendPayFailed();
                    WMPayActivity.this.finish();
                }
            }
        };

        // Passes only the confirm label. Which other buttons appear is up to
        // WMUtils.doShowConfirmDialog.
        WMUtils.doShowConfirmDialog(this, "提示", "确定要放弃支付吗？", "确定", listener);
    }

    @Override
    public void doSomethingBeforeExitPay() {
        //这个是支付界面结束的钩子
        WMPlatform.getInstance().showFloatPanel();
    }

    @Override
    public void setSelected(int id1, int id2) {
        // Every channel has two ids, a landscape one and a portrait one, so callers pass both.
        // Buttons matching either id are selected and all others are cleared, which keeps the
        // choice single. In portrait, setSelected(wmpbtn_alipay, wmpbtn_alipay_portrait) selects
        // only the portrait button, because the landscape one is not in the list.
        for (WMPayButton b : mButtonList) {
            if (b.getId() == id1 || b.getId() == id2) {
                b.setSelected(true);
            } else {
                b.setSelected(false);
            }
        }
    }

    @Override
    public void showPopupWindowSFTCard() {

        // Dismissing an open popup fires its dismiss listener, which sets alpha back to 1.0. The
        // dim below is applied after that, so it is not undone.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        // The same params object is changed to 0.5 here, written to the window once the popup is
        // set up, and captured by the dismiss listener to restore 1.0.
        final WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // 0.0-1.0
        layoutParams.alpha = 0.5f;

        LayoutInflater inflater = LayoutInflater.from(this);
        // 引入窗口配置文件
        View view = inflater.inflate(WMCPResourceUtil.getLayoutId(WMPayActivity.this, "wm_pay_view_sftcard"), null);

        // Fills the screen. Focus is enabled below before showing, so the card number and password
        // fields can take keyboard input.
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        mPopupWindow.setOutsideTouchable(false);
        // 获取焦点
        mPopupWindow.setFocusable(true);
        //设置显示的位置
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Runs however the popup goes away: the cancel button, replacement by a new popup, or
        // onDestroy. Each path brings the window back to full opacity.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //当popupwindow取消时，恢复其透明度
                layoutParams.alpha = 1.0f;
                WMPayActivity.this.getWindow().setAttributes(layoutParams);
            }
        });

        //设置窗口透明度
        this.getWindow().setAttributes(layoutParams);

        // 设置动画
        mPopupWindow.setAnimationStyle(WMCPResourceUtil.getStyleId(WMPayActivity.this, "PopupAnimation"));
        // 更新popupWindow的状态
        mPopupWindow.update();

        // These views come from the inflated popup, not the activity layout, so they are looked up
        // through view.
        EditText cardNoEditText = (EditText) view.findViewById(WMCPResourceUtil.getId(this, "txt_card_no"));
        EditText cardPWDEditText = (EditText) view.findViewById(WMCPResourceUtil.getId(this, "txt_card_pwd"));
        TextView cardMonryButton = (TextView) view.findViewById(WMCPResourceUtil.getId(this, "btn_card_money"));

        // The template string takes one argument, filled with the current mCardValue. With the
        // default, "10" is inserted.
        String cardVal = this.getResources().getString(WMCPResourceUtil.getStringId(this, "wmPaySFTCardVal"));
        cardVal = String.format(cardVal, mCardValue + "");
        cardMonryButton.setText(cardVal);
        cardMonryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The only face values offered; each row shows one of them.
                final String[] cardValues = {"10", "20", "30", "50", "100", "300", "500"};

                //自定义对话弹框
                View listView = LayoutInflater.from(WMPayActivity.this).inflate(WMCPResourceUtil.getLayoutId(WMPayActivity.this, "wm_dialog_list"), null);
                ListView list = (ListView) listView.findViewById(WMCPResourceUtil.getId(WMPayActivity.this, "list_view"));
                List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
                // A new map is made after each add, so every row keeps its own values. Reusing one
                // map would make all seven rows show "500元".
                HashMap<String, String> map = new HashMap<String, String>();

                for (int i = 0; i < cardValues.length; i++) {
                    // "cardval" is the shown label, for example "50元". "data" is the bare "50"
                    // that is later sent with the payment.
                    map.put("cardval", cardValues[i] + "元");
                    map.put("data", cardValues[i]);
                    listdata.add(map);
                    map = new HashMap<String, String>();
                }

                // Binds only the "cardval" key, to the "textview" id in each row layout.
                final SimpleAdapter simplead = new SimpleAdapter(WMPayActivity.this, listdata, WMCPResourceUtil.getLayoutId(WMPayActivity.this, "wm_dialog_list_item"),
                        new String[]{"cardval"},
                        new int[]{WMCPResourceUtil.getId(WMPayActivity.this, "textview")});

                list.setAdapter(simplead);

                // Themed through a ContextThemeWrapper with WMListDialogStyle, and holds the
                // inflated list view as its whole content.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WMPayActivity.this, WMCPResourceUtil.getStyleId(WMPayActivity.this, "WMListDialogStyle")));
                builder.setView(listView);
                // With cancel disabled, the back key and outside taps do nothing, so the dialog
                // closes only when a value is picked.
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter item is the row map built above, so it is cast back to read
                        // "data".
                        Map<String, String> mMap = (Map<String, String>) simplead.getItem(position);
                        // The button now shows the bare value, for example "50", instead of the
                        // template text set when the popup opened.
                        cardMonryButton.setText(mMap.get("data"));
                        mCardValue = mMap.get("data");
                        alertDialog.dismiss();
                    }

                });
                alertDialog.show();
            }

        });

        // Opening this popup sets the sftcard channel on the presenter, whatever button was
        // highlighted before.
        mPersenter.setChannel(WMSDKPayCenter.PayChannel.sftcard);

        // One listener serves both the confirm and cancel views, told apart by comparing resource
        // ids.
        OnClickListener okAndCancelOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "btn_ok")) {
                    //获取卡号和卡密
                    String cardNo = cardNoEditText.getText().toString().trim();
                    // Both inputs are trimmed, so text made only of spaces counts as empty.
                    String cardPWD = cardPWDEditText.getText().toString().trim();
                    // The card number is checked first, so only one toast appears per tap. pay is
                    // reached only when both fields have text.
                    if (WMUtils.isNullOrEmpty(cardNo)) {
                        WMUtils.doShowToast("充值卡号不能为空");
                    } else if (WMUtils.isNullOrEmpty(cardPWD)) {
                        WMUtils.doShowToast("充值卡密码不能为空");
                    } else {
                        // Sends the card number, password and current mCardValue. The popup stays
                        // open after this call.
                        WMPayActivity.this.mPersenter.pay(WMPayActivity.this, cardNo, cardPWD, mCardValue);
                    }

                } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "btn_cancel")) {
                    // Dismissing runs the listener that restores the window alpha.
                    mPopupWindow.dismiss();
                }
            }
        };

        //确定按钮
        Button okButton = (Button) view.findViewById(WMCPResourceUtil.getId(this, "btn_ok"));
        okButton.setOnClickListener(okAndCancelOnClickListener);

        //取消按钮

        ImageView cancelButton = (ImageView) view.findViewById(WMCPResourceUtil.getId(this, "btn_cancel"));
        // The cancel control is an ImageView, but it shares the confirm listener, which tells them
        // apart by id.
        cancelButton.setOnClickListener(okAndCancelOnClickListener);

    }

    @Override
    public void showPopupWindowNortavo() {
        // Same replacement as the card popup: an open popup is dismissed first, and its listener
        // restores alpha before the new dim.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        // Dimming and restoring work the same way as in the card popup, through one shared params
        // object.
        final WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // 0.0-1.0
        layoutParams.alpha = 0.5f;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(WMCPResourceUtil.getLayoutId(WMPayActivity.this, "wm_pay_view_wumingb"), null);
        // Full screen, and made focusable before it is shown.
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //当popupwindow取消时，恢复其透明度
                layoutParams.alpha = 1.0f;
                WMPayActivity.this.getWindow().setAttributes(layoutParams);
            }
        });

        this.getWindow().setAttributes(layoutParams);
        mPopupWindow.setAnimationStyle(WMCPResourceUtil.getStyleId(WMPayActivity.this, "PopupAnimation"));
        // The animation style is set after showAtLocation, so update() applies it to the popup
        // that is already showing.
        mPopupWindow.update();

        // Both views come from the popup's own layout.
        TextView txtview_money = (TextView) view.findViewById(WMCPResourceUtil.getId(this, "txtview_money"));
        TextView txtview_amount = (TextView) view.findViewById(WMCPResourceUtil.getId(this, "txtview_amount"));

        String userMoney = this.getResources().getString(WMCPResourceUtil.getStringId(this, "wmPayWMUserMoney"));
        // The balance line first shows "loading..." and the amount line shows the order amount.
        // initNortavoB is handed the balance TextView.
        userMoney = String.format(userMoney, "loading...");

        txtview_money.setText(userMoney);

        // A second template takes one argument, filled with the order amount.
        userMoney = this.getResources().getString(WMCPResourceUtil.getStringId(this, "wmPayWMConsume"));
        // Appending "" turns the amount into a String whatever its numeric type.
        userMoney = String.format(userMoney, mPersenter.getPayInfo().getAmount() + "");

        txtview_amount.setText(userMoney);
        WMLog.e("moneystart");
        // getGamebSucc and getGamebFailed both cast the view they receive to TextView, so the
        // balance view handed over here is what the presenter later passes back.
        mPersenter.initNortavoB(txtview_money);
        OnClickListener okAndCancelOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm calls pay with false, while the main next button calls it with true. Any
                // exception is caught and printed, so the click handler does not crash.
                if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "btn_ok")) {
                    try {
                        WMPayActivity.this.mPersenter.pay(WMPayActivity.this, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "btn_cancel")) {
                    // Closes the balance popup, and its dismiss listener restores the window
                    // alpha.
                    mPopupWindow.dismiss();
                }
            }
        };
        Button okButton = (Button) view.findViewById(WMCPResourceUtil.getId(this,
                "btn_ok"));
        okButton.setOnClickListener(okAndCancelOnClickListener);

        ImageView cancelButton = (ImageView) view.findViewById(WMCPResourceUtil
                .getId(this, "btn_cancel"));
        cancelButton.setOnClickListener(okAndCancelOnClickListener);
    }

    /**
     * Replaces the "loading..." balance text with a fixed failure message. The view passed in must
     * be a TextView.
     */
    @Override
    public void getGamebFailed(View v) {
        ((TextView) v).setText("加载失败，请稍后重试");
    }

    @Override
    public void getGamebSucc(View v, String money) {
        // Uses the same template as the initial loading text, now filled with the fetched balance.
        String userMoney = this.getResources().getString(WMCPResourceUtil.getStringId(this, "wmPayWMUserMoney"));
        userMoney = String.format(userMoney, money);

        ((TextView) v).setText(userMoney);

    }

    @Override
    public void showBindIDCardActivity() {
        //提示完善实名信息
        Intent intent = new Intent(this, WMCertActivity.class);
        // Passes an int extra "src" of 1 to WMCertActivity.
        intent.putExtra("src", 1);
        // Started with startActivity, not for a result, so nothing comes back from it through
        // onActivityResult.
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the selected channel is saved; onCreate rebuilds everything else. PayChannel is an
        // enum, so it is Serializable.
        outState.putSerializable("mPayChannel", mPersenter.getmPayChannel());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getInt("orientation");
        // If no channel was saved, this is null and none of the branches below match.
        WMSDKPayCenter.PayChannel payChannel = (PayChannel) savedInstanceState.getSerializable("mPayChannel");
        mPersenter.setChannel(payChannel);
        // Restoration runs after onCreate, so this overrides the default selection made by
        // initPayView. Each channel maps to the same id pair that mOnClickListener uses.
        if (PayChannel.alipay == payChannel) {
            setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay"),
                    WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay_portrait"));
        } else if (PayChannel.weixin == payChannel) {
            setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay"),
                    WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay_portrait"));
        } else if (PayChannel.unionpay == payChannel) {
            setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay"),
                    WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay_portrait"));
        } else if (PayChannel.sftcard == payChannel) {
            setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard"),
                    WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard_portrait"));
        } else if (PayChannel.wumingb == payChannel) {
            setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo"),
                    WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo_portrait"));
        } else if (PayChannel.sftweixin == payChannel) {
            setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay"),
                    WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay_portrait"));
        } else if (PayChannel.weixinwap == payChannel) {
            setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay"),
                    WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay_portrait"));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hides the platform float panel while the pay screen is attached;
        // doSomethingBeforeExitPay shows it again.
        WMFloatPanel.getInstance().close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acting only when the repeat count is 0 means holding the back key opens a single exit
        // dialog, not one per repeat.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //点击退出键
            showExitPayDialog();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter without filtering, so the presenter decides
        // what to do by requestCode.
        mPersenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the popup from outliving the activity window it is attached to.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 999 is matched; any other code falls through the switch and nothing is
        // done.
        switch (requestCode) {
            case 999: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    private void initPayView() {

        // The orientation is read once, when the screen is built. Each branch fills the same
        // fields from its own layout, so the code that follows works in either orientation.
        int orientation = this.getResources().getConfiguration().orientation;
        ImageView leftButton;
        TextView productNameTextView;
        TextView productAmountTextView;
        // Insertion order matters. The position of each key is the index passed to
        // isValidPayChannel: 0 alipay, 1 wechat, 2 union, 3 mobile, 4 mb, 5 sftweixin, 6
        // weixinwap. Reordering the puts changes which buttons are shown.
        Map<String, WMPayButton> channelBtns = new LinkedHashMap<>();
        WMPlatform.WMPlatformDirection mDirection = WMDataCenter.getInstance().mDirection;
        // Any orientation other than portrait uses the landscape layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(WMCPResourceUtil.getLayoutId(this, "wm_activity_pay_portrait"));

            leftButton = (ImageView) findViewById(WMCPResourceUtil.getId(this, "pay_back_portrait"));

            useCheckboxLayout = (LinearLayout) findViewById(WMCPResourceUtil.getId(this, "show_use_redpacket_layout_portrait"));
            useRedpacketCheckbox = (CheckBox) findViewById(WMCPResourceUtil.getId(this, "use_redpacket_checkbox_portrait"));
            useRedpacketTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "use_redpacket_text_portrait"));
            productNameTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "txt_product_name_portrait"));
            productAmountTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "txt_product_amount_portrait"));
            moneyShowRedLineTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "money_show_red_line_portrait"));
            productRealAmountTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "txt_product_real_amount_portrait"));

            channelBtns.put("wm_pay_channel_alipay", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_alipay_portrait")));
            channelBtns.put("wm_pay_channel_wechat", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_weixinpay_portrait")));
            channelBtns.put("wm_pay_channel_union", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_unionpay_portrait")));
            channelBtns.put("wm_pay_channel_mobile", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_sftcard_portrait")));
            channelBtns.put("wm_pay_channel_mb", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_nortavo_portrait")));
            channelBtns.put("wm_pay_channel_sftweixin", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_sftweixinpay_portrait")));
            channelBtns.put("wm_pay_channel_weixinwap", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_weixinwappay_portrait")));
            nextButton = (Button) findViewById(WMCPResourceUtil.getId(this, "btn_pay_next_portrait"));
        } else {
            setContentView(WMCPResourceUtil.getLayoutId(this, "wm_activity_pay"));

            leftButton = (ImageView) findViewById(WMCPResourceUtil.getId(this, "pay_back"));
            useCheckboxLayout = (LinearLayout) findViewById(WMCPResourceUtil.getId(this, "show_use_redpacket_layout"));
            useRedpacketCheckbox = (CheckBox) findViewById(WMCPResourceUtil.getId(this, "use_redpacket_checkbox"));
            useRedpacketTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "use_redpacket_text"));
            productNameTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "txt_product_name"));
            productAmountTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "txt_product_amount"));
            moneyShowRedLineTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "money_show_red_line"));
            productRealAmountTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "txt_product_real_amount"));

            channelBtns.put("wm_pay_channel_alipay", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_alipay")));
            channelBtns.put("wm_pay_channel_wechat", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_weixinpay")));
            channelBtns.put("wm_pay_channel_union", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_unionpay")));
            channelBtns.put("wm_pay_channel_mobile", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_sftcard")));
            channelBtns.put("wm_pay_channel_mb", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_nortavo")));
            channelBtns.put("wm_pay_channel_sftweixin", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_sftweixinpay")));
            channelBtns.put("wm_pay_channel_weixinwap", (WMPayButton) findViewById(WMCPResourceUtil.getId(this, "wmpbtn_weixinwappay")));
            nextButton = (Button) findViewById(WMCPResourceUtil.getId(this, "btn_pay_next"));
        }

        leftButton.setOnClickListener(mOnClickListener);
        // The red packet text and real amount are filled in only when the presenter allows a red
        // packet. Their visibility is handled by showOrHideRedPcaket and the checkbox listener.
        if (mPersenter.getCanUseRedPacket()) {
            String redPacketNum = this.getResources().getString(WMCPResourceUtil.getStringId(this, "wmPayUseRedpacket"));
            redPacketNum = String.format(redPacketNum, mPersenter.getRedPacket());
            useRedpacketTextView.setText(redPacketNum);

            String realAmount = this.getResources().getString(WMCPResourceUtil.getStringId(this, "wmPayCNY"));
            realAmount = String.format(realAmount, mPersenter.getRealMoney());

            productRealAmountTextView.setText(realAmount);
        }
        // A dimension read as a string carries a unit suffix. For example, "24.0dip" splits to
        // "24.0", parses to 24.0, and dip2px at density 2.0 gives 48 px.
        String checkBoxSize = this.getResources().getString(WMCPResourceUtil.getDimenId(this, "wmPayUseRedpacketCheckboxWidth"));
        float size = Float.parseFloat(checkBoxSize.split("dip")[0]);
        Drawable drawable = this.getResources().getDrawable(WMCPResourceUtil.getDrawableId(this, "wm_checkbox_red_select"));
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
        // first. Here they run from (1,1) to (48,48) for the example above, and the drawable is
        // placed above the checkbox text.
        drawable.setBounds(1, 1, dip2px(size), dip2px(size));
        useRedpacketCheckbox.setCompoundDrawables(null, drawable, null, null);
        // The checkbox and its label share one listener, so tapping either one toggles red packet
        // use.
        useRedpacketCheckbox.setOnClickListener(useRedPacketCheckBoxListener);
        useRedpacketTextView.setOnClickListener(useRedPacketCheckBoxListener);

        //产品名字
        String productName = this.getResources().getString(WMCPResourceUtil.getStringId(this, "wmPayGameb"));
        // The template gets the product description as its first argument and an empty string as
        // its second.
        productName = String.format(productName, mPersenter.getPayInfo().description, "");
        productNameTextView.setText(productName);

        //产品金额
        String productAmount = this.getResources().getString(WMCPResourceUtil.getStringId(this, "wmPayCNY"));
        // The amount field is read directly here, while the balance popup reads it through
        // getAmount().
        productAmount = String.format(productAmount, mPersenter.getPayInfo().amount);
        productAmountTextView.setText(productAmount);

        // Uses the same keys as channelBtns; the three wechat-type keys share one label.
        HashMap<String, String> channelNameMap = new HashMap<>();
        channelNameMap.put("wm_pay_channel_alipay", "支付宝");
        channelNameMap.put("wm_pay_channel_wechat", "微信支付");
        channelNameMap.put("wm_pay_channel_union", "银联支付");
        channelNameMap.put("wm_pay_channel_mobile", "手机卡支付");
        channelNameMap.put("wm_pay_channel_mb", "无名币支付");
        channelNameMap.put("wm_pay_channel_sftweixin", "微信支付");
        channelNameMap.put("wm_pay_channel_weixinwap", "微信支付");

        // Counts the position of each key in the insertion order of channelBtns, which gives the
        // channel index passed to isValidPayChannel.
        int i = 0;
        for(String key : channelBtns.keySet()) {
            WMPayButton btn = channelBtns.get(key);
            // The drawable resource is looked up by the key string itself, so each key must also
            // be a drawable name.
            btn.setImageResource(WMCPResourceUtil.getDrawableId(this, key));
            btn.setText(channelNameMap.get(key));
            btn.setOnClickListener(mOnClickListener);
            // Hidden buttons are still added to mButtonList, so setSelected changes their state
            // too.
            btn.setVisibility(mPersenter.isValidPayChannel(i) ? View.VISIBLE : View.GONE);

            mButtonList.add(btn);

            i++;
        }

        //默认选中某个渠道
        int[] defaultSelected = {0, 1, 5, 6};
        // There is no break, so every valid candidate overwrites the one before and the last valid
        // index in 0, 1, 5, 6 wins. If 0 and 1 are both valid, weixin ends up selected. Channels
        // 2, 3 and 4 are never a default, and if none of the four is valid no channel is set here.
        for(int j = 0; j < defaultSelected.length; j++) {
            if (mPersenter.isValidPayChannel(defaultSelected[j]))
            {
                if (defaultSelected[j] == 0) {
                    setSelected(WMCPResourceUtil.getId(this, "wmpbtn_alipay"), WMCPResourceUtil.getId(this, "wmpbtn_alipay_portrait"));
                    mPersenter.setChannel(PayChannel.alipay);
                } else if (defaultSelected[j] == 1) {
                    setSelected(WMCPResourceUtil.getId(this, "wmpbtn_weixinpay"), WMCPResourceUtil.getId(this, "wmpbtn_weixinpay_portrait"));
                    mPersenter.setChannel(PayChannel.weixin);
                } else if (defaultSelected[j] == 5) {
                    setSelected(WMCPResourceUtil.getId(this, "wmpbtn_sftweixinpay"), WMCPResourceUtil.getId(this, "wmpbtn_sftweixinpay_portrait"));
                    mPersenter.setChannel(PayChannel.sftweixin);
                } else if (defaultSelected[j] == 6) {
                    setSelected(WMCPResourceUtil.getId(this, "wmpbtn_weixinwappay"), WMCPResourceUtil.getId(this, "wmpbtn_weixinwappay_portrait"));
                    mPersenter.setChannel(PayChannel.weixinwap);
                }
            }
        }

        nextButton.setOnClickListener(mOnClickListener);
    }

    /**
     * 红包选择按钮点击事件
     */
    private View.OnClickListener useRedPacketCheckBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checkbox state, the strikethrough line, the real amount and the presenter flag
            // are always switched together. The checkbox and its text share this listener, so
            // tapping either one toggles all four. A tapped checkbox has already switched itself,
            // so that switch is undone first.
            if (v == useRedpacketCheckbox) {
                // Worked case: the checkbox is unchecked and gets tapped. It checks itself, this
                // toggle unchecks it again, and the else branch checks it, shows the line and real
                // amount, and sets the flag to true.
                useRedpacketCheckbox.toggle();
            }
            // At this point the checkbox holds the state it had before the tap, whichever view was
            // tapped.
            if (useRedpacketCheckbox.isChecked()) {
                useRedpacketCheckbox.setChecked(false);
                moneyShowRedLineTextView.setVisibility(View.GONE);
                productRealAmountTextView.setVisibility(View.GONE);
                mPersenter.setmIsUseRedPacket(false);
            } else {
                useRedpacketCheckbox.setChecked(true);
                moneyShowRedLineTextView.setVisibility(View.VISIBLE);
                productRealAmountTextView.setVisibility(View.VISIBLE);
                mPersenter.setmIsUseRedPacket(true);
            }
        }
    };

    @Override
    public void showOrHideRedPcaket(boolean canUse, boolean isUse) {
        // Shows the layout and sets the checkbox from isUse. When isUse is false, the line and
        // real amount are not hidden here and keep their current visibility. When canUse is false,
        // all three views are hidden.
        if (canUse) {
            useCheckboxLayout.setVisibility(View.VISIBLE);
            useRedpacketCheckbox.setChecked(isUse);
            if (isUse) {
                moneyShowRedLineTextView.setVisibility(View.VISIBLE);
                productRealAmountTextView.setVisibility(View.VISIBLE);
            }
        } else {
            useCheckboxLayout.setVisibility(View.GONE);
            moneyShowRedLineTextView.setVisibility(View.GONE);
            productRealAmountTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on view id, checking both the landscape and portrait id, because this listener is
     * attached to buttons from either layout. Ids are resolved through WMCPResourceUtil on every
     * click.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            //添加点击事件
            if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "pay_back")
                    || v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "pay_back_portrait")) {
                showExitPayDialog();
            } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay")
                    || v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay_portrait")) {
                WMLog.d("支付宝");
                // Highlights the channel and stores it on the presenter in the same branch, so the
                // highlight and the selection stay in step; every channel branch below follows the
                // same pattern.
                setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay"), WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay_portrait"));
                mPersenter.setChannel(PayChannel.alipay);
            } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay")
                    || v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay_portrait")) {//微信支付
                WMLog.d("微信支付");
                setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay"), WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay_portrait"));
                mPersenter.setChannel(PayChannel.weixin);

            } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay")
                    || v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay_portrait")) {// 银联支付
                WMLog.d("银联支付");

                setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay"), WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay_portrait"));
                mPersenter.setChannel(PayChannel.unionpay);
            } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard")
                    || v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard_portrait")) {// 手机充值卡支付
                WMLog.d("易宝支付");

                setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard"), WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard_portrait"));
                mPersenter.setChannel(PayChannel.sftcard);
            } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo")
                    || v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo_portrait")) {//wuming币支付
                WMLog.d("wumingb支付");
                setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo"), WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo_portrait"));
                mPersenter.setChannel(PayChannel.wumingb);
            } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay")
                    || v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay_portrait")) {// 盛付通微信支付
                WMLog.d("盛付通微信支付");

                setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay"), WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay_portrait"));
                mPersenter.setChannel(PayChannel.sftweixin);
            } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay")
                    || v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay_portrait")) {// 微信wap支付
                WMLog.d("微信支付");
                setSelected(WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay"), WMCPResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay_portrait"));
                mPersenter.setChannel(PayChannel.weixinwap);
            } else if (v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "btn_pay_next")
                    || v.getId() == WMCPResourceUtil.getId(WMPayActivity.this, "btn_pay_next_portrait")) {

                WMLog.d("下一步");
                // Calls pay with true, unlike the balance popup's false. Any exception is caught
                // and printed, so the click handler does not crash.
                try {
                    //下一步按钮按下执行的事件
                    mPersenter.pay(WMPayActivity.this, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param dipValue dip值
     * @return px值
     */
    public int dip2px(float dipValue) {
        // Multiplies by the screen density and adds 0.5 so the cast rounds to the nearest pixel.
        // For example, 25 dp at density 1.5 is 37.5, plus 0.5 gives 38.0, which casts to 38.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
