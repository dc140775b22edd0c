/*
 * Runs the recharge screen: a grid of preset amounts whose last cell is an editable custom amount,
 * a grid of payment channels, and a pay button. initPayView loads the presenter's data, binds both
 * adapters, and posts a first selection of amount 0 and channel 0. Selection lives in selectIndex,
 * channelSelectIndex and mPayChannel, and the text watcher writes typed amounts into the last slot
 * of the presenter's nums array. The pay click checks the amount and channel, builds a WMPayInfo
 * and hands it to WMSDKPayCenter, whose results return through mSDKPayListener, including via
 * onActivityResult.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.pay.center.WMSDKPayCenter;
import com.nortavo.platform.presenter.Float.WMFloatMoneyPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatMoneyViewInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WMFloatMoneyActivity extends WMFloatBaseActivity<WMFloatMoneyViewInterface, WMFloatMoneyPresenter> implements WMFloatMoneyViewInterface {
    /**
     * Stays none until chanelItemSelect or a tap on a row's selection icon sets it; while none,
     * the pay button shows a dialog instead of paying.
     */
    private WMSDKPayCenter.PayChannel mPayChannel = WMSDKPayCenter.PayChannel.none;
    private WMPayInfo mPayInfo = new WMPayInfo();
    /**
     * Lowest amount the pay button accepts; anything smaller, including the placeholder label that
     * maps to 0, only shows a toast.
     */
    private int minPayMoney = 10;
    /**
     * Index into mPersenter.nums of the chosen amount; it starts at -1 so the first
     * moneyItemSelect call always restyles the cells, and the pay click reads nums at this index.
     */
    private int selectIndex = -1;
    /**
     * Mirrors the last position passed to chanelItemSelect.
     */
    private int channelSelectIndex = 0;

    private moneyGridViewAdapter moneyAdapter;
    private ListViewAdapter mAdapter;
    private GridView gview;
    private GridView payList;
    private TextView text_pay_next;
    private TextView pay_real_money_txt;
    private TextView pay_total_money_txt;
    private EditText moneyInput = null;
    /**
     * Message 1 does the same first-cell selection as the post in initPayView; returning false
     * lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    moneyItemSelect(0);
                    selectIndex = 0;
                    break;
            }
            return false;
        }
    });

    /**
     * moneyItemSelect runs before selectIndex is updated because it compares the new position with
     * the previous selectIndex to decide whether to restyle.
     */
    private AdapterView.OnItemClickListener onMoneyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            moneyItemSelect(position);
            selectIndex = position;
        }
    };


    @Override
    protected WMFloatMoneyPresenter newPersenter() {
        return new WMFloatMoneyPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape layout by default, switched to the portrait name when WMDataCenter reports
        // portrait; both are set before super.onCreate runs.
        layoutId = "wm_activity_float_money";
        if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait) {
            layoutId = "wm_activity_float_money_portrait";
        }
        super.onCreate(savedInstanceState);
        setTitle("充值M币");

        // Runs after super.onCreate, and every findViewById lookup inside it expects the layout
        // named above to be in place.
        initPayView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    //初始化数据
    private void initPayView() {

        text_pay_next = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_money_paybtn"));
        text_pay_next.setOnClickListener(mOnClickListener);

        pay_real_money_txt = (TextView) findViewById(WMCPResourceUtil.getId(this, "pay_real_money_txt"));
        pay_total_money_txt = (TextView) findViewById(WMCPResourceUtil.getId(this, "pay_total_money_txt"));
        TextView kefuQQ = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_kefu_qq"));
        TextView kefuWechat = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_kefu_wechat"));
        // Both support labels read foatUser from WMDataCenter, so it must be set before this
        // screen opens.
        kefuQQ.setText("QQ客服:" + WMDataCenter.getInstance().foatUser.getKefuQQ());
        kefuWechat.setText("微信客服:" + WMDataCenter.getInstance().foatUser.getKefuWechat());

        gview = (GridView) findViewById(WMCPResourceUtil.getId(this, "nums_gridview"));
        //获取初始数据
        mPersenter.data_list = new ArrayList<>();
        // getData is expected to fill mPersenter.nums; the amount adapter keeps that same array,
        // so later in-place writes by the text watcher show up in the grid and the pay click.
        mPersenter.getData();

        //金额适配器
        moneyAdapter = new moneyGridViewAdapter(mPersenter.nums, this);
        gview.setAdapter(moneyAdapter);
        gview.setOnItemClickListener(onMoneyItemClickListener);
        // Posted so it runs after the grid has laid out its children, since moneyItemSelect reads
        // each cell through getChildAt.
        gview.post(new Runnable() {
            @Override
            public void run() {
                moneyItemSelect(0);
                selectIndex = 0;
            }
        });
        //支付渠道
        payList = (GridView) findViewById(WMCPResourceUtil.getId(this, "ways_gridview"));
        // Each map carries "key" (a PayChannel), "image" (an Integer drawable id), "title" and a
        // Boolean "selected", as ListViewAdapter reads them.
        List<Map<String, Object>> list = mPersenter.initPayChannel(this);
        mAdapter = new ListViewAdapter(list, this);
        payList.setAdapter(mAdapter);
        payList.setOnItemClickListener(onPayItemClickListener);
        // Same deferral as the amount grid: chanelItemSelect reads row views, which exist only
        // after layout.
        payList.post(new Runnable() {
            @Override
            public void run() {
                chanelItemSelect(0);
                channelSelectIndex = 0;
            }
        });
    }

    /**
     * 自定义金额监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text leaves nums untouched; otherwise Integer.valueOf normalises the digits,
            // so typing "007" stores "7" in the last slot and selects that cell. The number-only
            // input type and the 5-character filter keep the value within int range.
            if (!"".equals(s.toString())) {
                mPersenter.nums[mPersenter.nums.length - 1] = Integer.valueOf(s.toString()).toString();
                moneyItemSelect(mPersenter.nums.length - 1);
                if (selectIndex != mPersenter.nums.length - 1) {
                    selectIndex = mPersenter.nums.length - 1;
                }
            }
        }
    };

    /**
     * 自定义金额输入完成点击事件
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isdone = false;
            WMLog.e("actionId=" + actionId);
            // Only the keyboard's next action triggers the pay button; other actions return false
            // and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mOnClickListener.onClick(text_pay_next);
                isdone = true;
            }
            return isdone;
        }
    };

    //金额选择事件
    private void moneyItemSelect(int position) {

        // Cells are restyled only when the position changes: the chosen one gets the selected
        // background and white text, every other cell the normal background and blue text.
        if (position != selectIndex) {
            for (int i = 0; i < gview.getCount(); i++) {
                //获取控件
                TextView text = (TextView) gview.getChildAt(i)
                        .findViewById(WMCPResourceUtil.getId(this, "mb_nums"));
                LinearLayout linearLayout = (LinearLayout) gview.getChildAt(i)
                        .findViewById(WMCPResourceUtil.getId(this, "mb_item"));
                if (position == i) {
                    //选择后背景
                    linearLayout.setBackgroundDrawable(getResources().getDrawable(WMCPResourceUtil.getDrawableId(this, "wm_money_item_selected_bg")));
                    //字体颜色
                    text.setTextColor(getResources().getColor(WMCPResourceUtil.getColorId(this, "colorWhiteText")));
                } else {
                    //正常背景
                    linearLayout.setBackgroundDrawable(getResources().getDrawable(WMCPResourceUtil.getDrawableId(this, "wm_money_item_bg")));
                    //字体颜色
                    text.setTextColor(getResources().getColor(WMCPResourceUtil.getColorId(this, "colorBlueFocus")));
                }

            }
        }
        // Both displayed figures are the raw entry, so choosing "50" shows 50 in the real and
        // total texts and records the event pay_money_click_50.
        int payMoney = Integer.parseInt(mPersenter.nums[position]);
        int totalMoney = Integer.parseInt(mPersenter.nums[position]);
        pay_real_money_txt.setText(String.valueOf(payMoney));
        pay_total_money_txt.setText(String.valueOf(totalMoney));
        WMLog.e(moneyInput.toString());
        // The keyboard is hidden only when a preset cell is chosen; selecting the custom cell
        // while typing leaves it open.
        if (null != moneyInput && position != mPersenter.nums.length - 1) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(moneyInput.getWindowToken(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        wmStatistics.doStatistics("pay_money_click_" + payMoney);
    }

    //充值列表选择事件
    private void chanelItemSelect(int position) {
        //遍历所有条目，仅显示当前选中项的选中标记
        for (int i = 0; i < payList.getCount(); i++) {
            // Shows the check mark on the chosen row and hides it on every other row.
            ImageView seletedImg = (ImageView) payList.getChildAt(i)
                    .findViewById(WMCPResourceUtil.getId(this, "wm_money_payway_selected"));
            if (position == i) {
                seletedImg.setVisibility(View.VISIBLE);
            } else {
                seletedImg.setVisibility(View.GONE);
            }
        }
        // 获取选中的支付平台
        mPayChannel = (WMSDKPayCenter.PayChannel) mAdapter.getItem(position).get("key");
        channelSelectIndex = position;
    }

    //创建自定义 带图标和文字的适配器
    class ListViewAdapter extends BaseAdapter {
        private Context mContext; //上下文
        private List<Map<String, Object>> mData; //数据源

        //添加构造函数，对上面的参数进行赋值
        public ListViewAdapter(List<Map<String, Object>> data, Context context) {
            this.mData = data;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return mData.get(position);//返回position的数据
        }

        @Override
        public long getItemId(int position) {
            return position;  //返回position的Id
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a fresh row.
            View view = null;

            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            //创建一个布局，把自己定义好的Item的布局放入
            if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait) {
                // In portrait each cell is 25% of 90% of the display width by 14% of 85% of its
                // height; a 1080x1920 display gives 972*0.25=243 by 1632*0.14=228 pixels.
                int windowHeightInt = (int) (d.getHeight() * 0.85);
                int windowWidthInt = (int) (d.getWidth() * 0.9);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) (windowWidthInt * 0.25), (int) (windowHeightInt * 0.14));

                view = LayoutInflater.from(mContext).inflate(WMCPResourceUtil.getLayoutId(mContext, "wm_money_payway_item_portrait"), parent, false);
                view.setLayoutParams(params);
            } else {
                view = LayoutInflater.from(mContext)
                        .inflate(WMCPResourceUtil.getLayoutId(mContext, "wm_money_payway_item"), parent, false);
            }


            //这里获取相关的控件
            ImageView img_icon = (ImageView) view.findViewById(WMCPResourceUtil.getId(mContext, "wm_money_payway_image"));
            TextView titleTextView = (TextView) view.findViewById(WMCPResourceUtil.getId(mContext, "wm_money_payway_title"));
            final ImageView selectedImageView = (ImageView) view.findViewById(WMCPResourceUtil.getId(mContext, "wm_money_payway_selected"));

            final Map<String, Object> map = getItem(position);

            //我们从Map中把数据取出  再赋值到对应的控件上
            img_icon.setImageResource((Integer) map.get("image"));  //为Icon设置装饰的图片.
            titleTextView.setText(map.get("title").toString()); //为icon的标题赋值

            // The cast unboxes "selected", so every map must hold a Boolean under that key.
            if ((boolean) (map.get("selected"))) {
                selectedImageView.setVisibility(View.VISIBLE);
            } else {
                selectedImageView.setVisibility(View.GONE);
            }

            // Tapping the check mark marks only this row selected in the data, redraws the list
            // and sets mPayChannel; channelSelectIndex is left as it was.
            selectedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (i == position) {
                            getItem(i).put("selected", true);
                        } else {
                            getItem(i).put("selected", false);
                        }
                    }
                    notifyDataSetChanged();
                    mPayChannel = (WMSDKPayCenter.PayChannel) map.get("key");
                }
            });

            return view; //返回做好的Item的View
        }
    }

    //金额 GridView适配器
    class moneyGridViewAdapter extends BaseAdapter {

        private String[] mData; //数据源
        private Context mContext; //上下文

        //添加构造函数，对上面的参数进行赋值
        public moneyGridViewAdapter(String[] data, Context context) {
            this.mData = data;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public String getItem(int position) {
            return mData[position];//返回position的数据
        }

        @Override
        public long getItemId(int position) {
            return position;  //返回position的Id
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //创建一个布局，把自己定义好的Item的布局放入
            View view = LayoutInflater.from(mContext)
                    .inflate(WMCPResourceUtil.getLayoutId(mContext, "wm_money_item"), parent, false);
            // Sizes cells for a 3 by 3 layout after subtracting spacing; a 606x310 grid yields
            // (606-6)/3=200 by (310-10)/3=100 pixel cells.
            view.setLayoutParams(new AbsListView.LayoutParams(
                    (gview.getWidth() - 6) / 3,
                    (gview.getHeight() - 10) / 3
            ));
            TextView titleTextView = (TextView) view.findViewById(WMCPResourceUtil.getId(mContext, "mb_nums"));
            EditText titleEditText = (EditText) view.findViewById(WMCPResourceUtil.getId(mContext, "mb_input"));

            String num = getItem(position);

            //设置金额文字
            titleTextView.setText(num);
            // The last position becomes the custom-amount field, and moneyInput is repointed to
            // whichever EditText was inflated most recently for it.
            if (position == getCount() - 1) {
                titleTextView.setVisibility(View.GONE);
                titleEditText.setVisibility(View.VISIBLE);

                moneyInput = titleEditText;
                SpannableString ss = new SpannableString("其他金额");
                //设置字体大小 true表示单位为dip
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
                ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                moneyInput.setHint(new SpannedString(ss));

                moneyInput.setInputType(InputType.TYPE_CLASS_NUMBER);// 数字键盘
                // Five digits caps the custom amount at 99999.
                moneyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                moneyInput.setVisibility(View.VISIBLE);
                moneyInput.addTextChangedListener(textWatcher);
                moneyInput.setOnEditorActionListener(onEditorActionListener);
                moneyInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touching a field that already holds text re-selects the custom cell;
                        // returning false lets the touch still focus the field and open the
                        // keyboard.
                        if (!"".equals(((EditText) v).getText().toString())) {
                            moneyItemSelect(mPersenter.nums.length - 1);
                            selectIndex = mPersenter.nums.length - 1;
                        }
                        return false;
                    }
                });

            } else {
                titleTextView.setVisibility(View.VISIBLE);
                titleEditText.setVisibility(View.GONE);
            }

            return view; //返回做好的Item的View
        }
    }

    //支付监听
    private WMPayListener mSDKPayListener = new WMPayListener() {

        @Override
        public void onPayFailed(WMError error) {
            WMUtils.doShowToast(error.message);
            wmStatistics.doStatistics("pay_failed");
        }

        @Override
        public void onPayCompleted() {
            WMUtils.doShowToast("充值成功");
            wmStatistics.doStatistics("pay_success");
        }
    };

    //支付点击事件
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the pay button's id is handled, whether the click comes from the button or from
            // the keyboard's next action.
            if (v.getId() == WMCPResourceUtil.getId(WMFloatMoneyActivity.this, "wm_money_paybtn")) {
                wmStatistics.doStatistics("pay_click");
                if (null != moneyInput) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(moneyInput.getWindowToken(), 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The amount is whatever string nums holds at selectIndex: a preset value or the
                // last typed custom value.
                String sNum = mPersenter.nums[selectIndex];
                // If the selected entry is still the placeholder label, it becomes "0" and fails
                // the minimum check below.
                if (sNum.equals("其他金额")) {
                    sNum = "0";
                }
                WMLog.e("sNum=" + sNum);
                // With minPayMoney 10, "5" shows the minimum toast; "30" with a channel chosen
                // starts a payment; "30" without one shows the choose-channel dialog.
                if (Integer.valueOf(sNum) < minPayMoney) {
                    WMUtils.doShowToast("金额必须不小于" + minPayMoney + "元");
                } else if (mPayChannel != WMSDKPayCenter.PayChannel.none) {

                    //发起充值
                    mPayInfo.setAmount(Integer.valueOf(sNum).toString());
                    mPayInfo.setServerId("0");
                    mPayInfo.setExtendInfo("充值" + sNum + "个M币");
                    // The order id is the current millisecond time followed directly by the user
                    // id, so a time of 1000 and user 42 give "100042".
                    String orderId = System.currentTimeMillis() + "" + WMDataCenter.getInstance().mUser.getUserId();
                    WMLog.e("fucking," + orderId);
                    mPayInfo.setOrderId(orderId);
                    WMSDKPayCenter.getInstance().pay(WMFloatMoneyActivity.this, mPayChannel, mPayInfo, mSDKPayListener, 0, false);
                } else {
                    WMUtils.doShowDialog(WMFloatMoneyActivity.this, "请选择支付方式", null);
                }
            }
        }
    };

    //充值列表的选择
    private AdapterView.OnItemClickListener onPayItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            chanelItemSelect(position);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the pay center together with the current mPayChannel and the same
        // listener, so success or failure reaches mSDKPayListener.
        WMSDKPayCenter.getInstance().onActivityResult(mPayChannel, requestCode, resultCode, data, mSDKPayListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 999 is examined.
            case 999: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
        }
    }

}
