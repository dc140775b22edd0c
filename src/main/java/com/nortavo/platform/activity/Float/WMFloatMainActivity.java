/*
 * Runs the floating panel's main screen, which shows the signed-in user's profile, balances, VIP
 * level and a grid of feature blocks, and opens the page each one leads to. The layout name is
 * chosen from the platform orientation before super.onCreate, and initView binds the views and
 * listeners that exist in that layout. On each resume the presenter is asked to load block data
 * and user info; its initInfoBlock and initUserInfo callbacks post messages 1 and 2 to the
 * handler, which builds the grid adapter or fills the user fields. The isClick flag is shared by
 * the red-packet and VIP entries so that a repeated tap can't start the same page twice. It is
 * reset in onResume.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMImageLoad;
import com.nortavo.platform.common.WMImageUtil;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMAutoLogin;
import com.nortavo.platform.model.WMFloatPanelModel;
import com.nortavo.platform.model.WMFloatUser;
import com.nortavo.platform.presenter.Float.WMFloatMainPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatMainViewInterface;

import java.util.List;

public class WMFloatMainActivity extends WMFloatBaseActivity<WMFloatMainViewInterface , WMFloatMainPresenter> implements WMFloatMainViewInterface {
    private TextView wmUserNameText , wmUserMoneyText , wmUserRedpacketValue , vipBtn ;
    private ImageView wmUserFace , wmSignPoint;
    private Button wmPayBtn;
    private TextView wmSignBtn;
    private GridView wmFloatPanleItemList;
    private WMFloatBlockAdapter wmFloatBlockAdapter;
    private ProgressBar vipBar;
    private TextView vipLevelText;
    private TextView vipNextLevelText;
    private Switch wmAutologinCkbox;
    private TextView wmAutologinTxt;
    private int gridWidth, gridHeight;
    /**
     * Set to true before the red-packet page opens and only cleared in onResume, so red-packet
     * taps are ignored until this screen resumes again.
     */
    private Boolean isClick = false ;
    /**
     * Built from a field initializer without a Looper, so it uses the looper of the thread that
     * creates the activity; messages 1 and 2 from initInfoBlock and initUserInfo are therefore
     * handled where the views can be touched.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //列表数据
                    wmFloatBlockAdapter = new WMFloatBlockAdapter(WMFloatMainActivity.this, mPersenter.getData());
                    wmFloatPanleItemList.setAdapter(wmFloatBlockAdapter);

                    break;
                case 2:
                    WMFloatUser user = mPersenter.getFlostUser();
                    wmUserNameText.setText(user.getUsername());
                    wmUserMoneyText.setText("M币余额："+user.getMoney());
                    // This branch must match initView: the VIP bar and level texts are bound only
                    // in portrait, and the red-packet value text only in landscape, so the other
                    // orientation's fields stay null.
                    if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait){
                        vipNextLevelText.setText("V"+user.getVipNextLevel());
                        // The progress string must be a whole decimal number, e.g. "45" sets the
                        // bar to 45; any other text makes parseInt throw NumberFormatException.
                        vipBar.setProgress(Integer.parseInt(user.getVipProgress()));
                        vipLevelText.setText("V"+user.getVipLevel());
                        vipBtn.setText("VIP" + user.getVipLevel()) ;

                    }else{
                        vipBtn.setText("V"+user.getVipLevel()) ;
                        wmUserRedpacketValue.setText("红包余额："+user.getRedpacketValue());
                    }
                    setFace(user.getFace());
                    boolean showPay = user.getShowPay();
                    if (showPay ) {
                        wmPayBtn.setVisibility(View.VISIBLE);
                    } else {
                        wmPayBtn.setVisibility(View.GONE);
                    }
                    int hasSign = user.getSign();
                    // A sign value of 0 shows the dot; any other value hides it.
                    if (hasSign == 0){
                        wmSignPoint.setVisibility(View.VISIBLE);
                    }else{
                        wmSignPoint.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; the base Handler does
            // nothing with these messages.
            return false;
        }
    });


    @Override
    protected WMFloatMainPresenter newPersenter() {
        return new WMFloatMainPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = "wm_activity_floatpanel_new";
        // The portrait layout name replaces the default before super.onCreate runs.
        if(WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait){
            layoutId = "wm_activity_floatpanel_portrait";
        }
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlocks the red-packet entries after returning from the page they opened.
        isClick = false;
        // Block data and user info are loaded again on every resume; the screen updates only when
        // initInfoBlock and initUserInfo post their messages.
        mPersenter.initData();
        mPersenter.initFloatUser();
        wmUserNameText.setText(mPersenter.getUserName());
    }

    private void initView() {
        wmFloatPanleItemList = (GridView) findViewById(WMCPResourceUtil.getId(this, "wm_info_blocklist"));
        wmUserNameText = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_info_username"));
        wmUserMoneyText = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_info_money"));
        wmPayBtn = (Button) findViewById(WMCPResourceUtil.getId(this, "wm_info_pay_button"));
        wmSignBtn = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_info_sign_button"));
        wmSignPoint = (ImageView) findViewById(WMCPResourceUtil.getId(this, "wm_info_block_image_hasnew"));
        wmUserFace = (ImageView) findViewById(WMCPResourceUtil.getId(this, "wm_info_face"));
        wmAutologinCkbox =(Switch) findViewById(WMCPResourceUtil.getId(this , "wm_autologin_ckbox"));
        wmAutologinTxt = (TextView) findViewById(WMCPResourceUtil.getId(this , "wm_autologin_txt"));
        ImageView redpacket = (ImageView) findViewById(WMCPResourceUtil.getId(this , "wm_info_redpacket"));
        vipBtn = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_info_vip")) ;
        wmUserNameText.setText(mPersenter.getUserName());
        // Only the views of the current layout are looked up; the fields for the other orientation
        // are left unset.
        if(WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait){
            vipBar = (ProgressBar) findViewById(WMCPResourceUtil.getId(this , "wm_info_vip_progress"));
            vipLevelText = (TextView) findViewById(WMCPResourceUtil.getId(this , "wm_info_vip_level"));
            vipNextLevelText = (TextView) findViewById(WMCPResourceUtil.getId(this , "wm_info_vip_next_level"));
        }else{
            wmUserRedpacketValue = (TextView) findViewById(WMCPResourceUtil.getId(this , "wm_info_redpacket_money")) ;
            ImageView signBg = (ImageView) findViewById(WMCPResourceUtil.getId(this , "wm_info_sign_button_bg"));
            // In landscape the sign background opens the same page as the sign button, and both
            // the red-packet value text and its icon open the red-packet page.
            signBg.setOnClickListener(goTosign);
            wmUserRedpacketValue.setOnClickListener(goRedpacket);
            redpacket.setOnClickListener(goRedpacket);
        }



        gridWidth = wmFloatPanleItemList.getWidth();
        // A transparent selector removes the grid's default press highlight.
        wmFloatPanleItemList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        wmFloatPanleItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WMFloatPanelModel floatModel = mPersenter.getData().get(position);
                // Block id 999 is handled in code as the red-packet entry, under the same isClick
                // guard as the other red-packet taps.
                if(floatModel.getId() == 999){
                    if(!isClick) {
                        isClick = true;
                        openRedpackPage();
                    }
                }
                else{
                    WMLog.e(floatModel.getActivity());
                    // A block with an empty activity name does nothing. A null name passes this
                    // check, and Class.forName(null) then throws, which the catch below turns into
                    // a return.
                    if (!"".equals(floatModel.getActivity())) {
                        Intent intent = new Intent();
                        try {
                            // The activity is resolved by class name from the block data. If
                            // lookup fails, the stack trace is printed and nothing opens.
                            Class c = Class.forName(floatModel.getActivity());
                            intent.setClass(WMFloatMainActivity.this, c);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // url and title extras are added only when the block has a path.
                        if (floatModel.getPath() != null) {
                            intent.putExtra("url", floatModel.getPath());
                            intent.putExtra("title", floatModel.getName());
                        }
                        // The event name is built from the block id, e.g. id 3 logs
                        // "model_3_click".
                        wmStatistics.doStatistics("model_"+floatModel.getId()+"_click");
                        // Block id 1 is marked as read through the presenter before its page
                        // starts.
                        if (floatModel.getId() == 1) {
                            mPersenter.readNews();
                        }
                        startActivity(intent);
                    }
                }
            }
        });
        wmPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wmStatistics.doStatistics("main_pay_click");
                Intent intent = new Intent(WMFloatMainActivity.this, WMFloatMoneyActivity.class);
                WMFloatMainActivity.this.startActivity(intent);
            }
        });
        wmSignBtn.setOnClickListener(goTosign);
        // The listener is attached before setChecked below, so if the stored value differs from
        // the switch's current state it fires and writes that same value back through WMAutoLogin.
        wmAutologinCkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The choice is saved both through WMAutoLogin ("1" or "0") and in
                    // WMDataCenter.autoLogin, which sets the switch's initial state.
                    WMAutoLogin.setAutoLogin(WMFloatMainActivity.this , "1") ;
                    WMDataCenter.getInstance().autoLogin = true;
                }else{
                    WMAutoLogin.setAutoLogin(WMFloatMainActivity.this , "0") ;
                    WMDataCenter.getInstance().autoLogin = false;
                }
            }
        });
        wmAutologinCkbox.setChecked(WMDataCenter.getInstance().autoLogin);
        vipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClick is cleared right after startActivity returns, so this handler never
                // leaves the red-packet entries locked; if a red-packet tap has set it, VIP taps
                // are ignored until onResume.
                if (!isClick) {
                    isClick = true;
                    wmStatistics.doStatistics("main_vipicon_click");
                    Intent intent = new Intent(WMFloatMainActivity.this, WMFloatWebViewNewActivity.class);
                    intent.putExtra("url", WMConsts.USER_VIP_URL);
                    intent.putExtra("title", "无名VIP特权");
                    WMFloatMainActivity.this.startActivity(intent);
                    isClick = false;
                }
            }
        });
        wmAutologinTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the switch through performClick, which fires the
                // check-changed listener just like a direct tap.
                wmAutologinCkbox.performClick();
            }
        });
    }
    /**
     * Used by the sign button and, in landscape, by the sign background. It has no isClick guard
     * and passes an empty ext_url.
     */
    View.OnClickListener goTosign = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            wmStatistics.doStatistics("main_sign_click");
            Intent intent = new Intent(WMFloatMainActivity.this, WMFloatWebViewNewActivity.class);
            intent.putExtra("url", WMConsts.USER_SIGN_URL);
            intent.putExtra("ext_url", "");
            intent.putExtra("title", "签到");
            WMFloatMainActivity.this.startActivity(intent);
        }
    };
    /**
     * Shared by the landscape red-packet value text and icon. It takes the same lock as grid block
     * 999.
     */
    View.OnClickListener goRedpacket = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isClick) {
                isClick = true;
                openRedpackPage();
            }
        }
    };
    /**
     * Callers set isClick before calling this; the method itself leaves the flag alone.
     */
    private void openRedpackPage() {
        wmStatistics.doStatistics("main_redpacket_click");
        Intent intent = new Intent(WMFloatMainActivity.this, WMFloatWebViewNewActivity.class);
        intent.putExtra("url", WMConsts.USER_REDPACKET_URL);
        intent.putExtra("ext_url", WMConsts.USER_REDPACKET_INFO_URL);
        intent.putExtra("title", "红包使用规则");
        WMFloatMainActivity.this.startActivity(intent);
    }
    private void setFace(String url){
        // A loaded face and the fallback face are both scaled to 100 by 100 and given rounded
        // corners of radius 10, so both cases look the same.
        WMImageLoad.imageLoaderDisplay(url, wmUserFace, this, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure the bundled "wm_info_face" drawable is converted to a bitmap and used
                // in place of the remote image.
                Drawable db = getResources().getDrawable(WMCPResourceUtil.getDrawableId(WMFloatMainActivity.this , "wm_info_face"));
                Bitmap bitmap = WMImageUtil.drawableToBitmap(db);
                Bitmap resizeBitmap = WMImageUtil.zoomBitmap(bitmap , 100 , 100);
                Bitmap roundBitmap = WMImageUtil.getRoundedCornerBitmap(resizeBitmap, 10);
                wmUserFace.setImageBitmap(roundBitmap);

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Bitmap resizeBitmap = WMImageUtil.zoomBitmap(bitmap , 100 , 100);
                Bitmap roundBitmap = WMImageUtil.getRoundedCornerBitmap(resizeBitmap, 10);
                wmUserFace.setImageBitmap(roundBitmap);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    @Override
    public void initInfoBlock() {
        // Posted rather than applied directly, so the adapter is rebuilt by the handler.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void initUserInfo() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Calls WMPlatform destory once this window is attached; leaving through the back key or
        // the left button calls showFloatPanel.
        WMPlatform.getInstance().destory();

    }

    @Override
    protected void onLeftBtnClick() {
        // showFloatPanel is called before the base class handles the left button.
        WMPlatform.getInstance().showFloatPanel();
        super.onLeftBtnClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled (repeat count 0): it shows the floating panel and
        // finishes. Repeats of a held back key and all other keys return false, leaving the event
        // unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            WMPlatform.getInstance().showFloatPanel();
            finish();
            return true;
        }
        return false;
    }

    /**
     * =============================================================
     * 悬浮窗面板功能块列表适配器
     * =============================================================
     */
    public class WMFloatBlockAdapter extends BaseAdapter {
        private Context mContext ;
        private List<WMFloatPanelModel> data;

        /**
         * The adapter keeps the given list itself, so count, items and rows all read that list.
         */
        public WMFloatBlockAdapter(Context context, List<WMFloatPanelModel> wmFloatModelList) {
            mContext = context ;
            data = wmFloatModelList;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }

        /**
         * Every call inflates a new row from the orientation's layout and sizes it from the
         * default display, so cell size follows the screen rather than the grid.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WindowManager m = WMFloatMainActivity.this.getWindowManager();
            Display d = m.getDefaultDisplay();
            View view ;
            AbsListView.LayoutParams lp;
            if(WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait){
                view = LayoutInflater.from(mContext).inflate(WMCPResourceUtil.getLayoutId(mContext, "wm_info_grid_item_portrait"), null);
                // Portrait cells use 20% of 90% of the width and 18% of 85% of the height, e.g. a
                // 1080 by 1920 display gives tempW 972 and tempH 1632, so the cell is 194 by 293.
                int tempH = ( int)(d.getHeight() * 0.85);
                int tempW = ( int)(d.getWidth() * 0.9);
                lp = new AbsListView.LayoutParams((int)(tempW*0.2), (int)(tempH * 0.18));
            }else{
                view = LayoutInflater.from(mContext).inflate(WMCPResourceUtil.getLayoutId(mContext, "wm_info_grid_item"), null);
                // Landscape cells use a sixth of 80% of the width and a quarter of 80% of the
                // height, e.g. 1920 by 1080 gives tempW 1536 and tempH 864, so the cell is 256 by
                // 216.
                int tempH = ( int)(d.getHeight() * 0.8);
                int tempW = ( int)(d.getWidth() * 0.8);
                lp = new AbsListView.LayoutParams(tempW/6, tempH / 4);}
            view.setLayoutParams(lp);
            ImageView imageView = (ImageView) view.findViewById(WMCPResourceUtil.getId(mContext, "wm_info_block_image"));
            ImageView hasNewImageView = (ImageView) view.findViewById(WMCPResourceUtil.getId(mContext, "wm_info_block_image_hasnew"));
            TextView textView = (TextView) view.findViewById(WMCPResourceUtil.getId(mContext, "wm_info_block_text"));
            WMFloatPanelModel wmFloatModel = data.get(position);
            String name = wmFloatModel.getName();
            String pic = wmFloatModel.getPic();
            int hasNew = wmFloatModel.getHasNew();
            // The block icon is loaded without a listener, so a failed load isn't handled here.
            WMImageLoad.imageLoaderDisplay(pic, imageView, mContext, null);
            textView.setText(name);
            // Any positive hasNew count shows the badge; zero or a negative value hides it.
            if(hasNew > 0){
                hasNewImageView.setVisibility(View.VISIBLE);
            }else{
                hasNewImageView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
