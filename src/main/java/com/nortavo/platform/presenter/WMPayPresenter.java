/*
 * Runs one payment session for a view implementing WMPayViewInterface, using the current user, pay
 * info and result listener held by WMDataCenter. init parses a server JSON config that sets which
 * channels are allowed, which may use a red packet, the red packet amount and the real amount to
 * pay. The view then calls setChannel to pick a channel and pay to start it. Each channel's
 * outcome comes back through mSDKPayListener, which logs it, reports it through
 * WMToutiaoUtil.purchase, forwards it to the caller's listener and closes the view.
 * mIsPayCompleted links that callback to sendPayFailed so that a finished payment is not also
 * reported as cancelled.
 */
package com.nortavo.platform.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMExceptionUtil;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMToutiaoUtil;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.pay.center.WMSDKPayCenter;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.viewinterface.WMPayViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WMPayPresenter extends WMBasePresenter<WMPayViewInterface> {

    /**
     * Server channel ids taken from "pay_ch_config". An empty or null list means no restriction is
     * applied (see isValidPayChannel).
     */
    private ArrayList<Integer> mSupportList = null;
    /**
     * Channel ids from "pay_ch_red_packet_config" for which the red packet option may be shown.
     */
    private ArrayList<Integer> mSupportRedPacketList = null;
    private boolean mPriorityUseAliay = false;


    private boolean mCanUseRedPacket = false;//能不能使用红包
    private int mRedpacket = 0;//红包金额
    private int mRealMoney = 0;//实际需要支付金额



    private boolean mIsUseRedPacket = false;//是否使用红包
    /**
     * Set once a result has gone to mPayListener, so sendPayFailed does not report a cancel on top
     * of it.
     */
    private boolean mIsPayCompleted = false;

    private WMPayInfo mPayInfo;
    private WMPayListener mPayListener;
    private WMSDKPayCenter.PayChannel mPayChannel = WMSDKPayCenter.PayChannel.none;

    /**
     * Exits without reading data when no user is logged in. Otherwise it falls through and keeps
     * loading state, so later methods must not assume the view was closed.
     */
    public void init(String data){
        if(WMDataCenter.getInstance().mUser == null){
            if(WMDataCenter.getInstance().mPayListener != null){
                WMDataCenter.getInstance().mPayListener.onPayFailed(WMError.getNotLoginError());
            }
            try{
                getView().showToastAndFinish("请先登录",true);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        mPayListener = WMDataCenter.getInstance().mPayListener;
        mPayInfo = WMDataCenter.getInstance().mPayInfo;
        boolean isRealUser = true;
        // Every key is read with getString/getInt, so a missing key throws and stops here. Fields
        // set before that key keep their new values, and fields after it keep their old values.
        try{
            if(mSupportList != null){
                mSupportList.clear();
                mSupportList = null;
            }
            mSupportList = new ArrayList<>();
            JSONObject jobj = new JSONObject(data);
            // For example, "2,5" becomes [2, 5]. A non-numeric entry throws NumberFormatException
            // and skips the rest of the parsing.
            String[] arr = jobj.getString("pay_ch_config").split(",");
            for (String s : arr){
                mSupportList.add(Integer.parseInt(s));
            }
            WMLog.d("mSupportList="+mSupportList);


            if(mSupportRedPacketList != null){
                mSupportRedPacketList.clear();
                mSupportRedPacketList = null;
            }
            mSupportRedPacketList = new ArrayList<>();
            String[] arrRedPacket = jobj.getString("pay_ch_red_packet_config").split(",");
            for (String s : arrRedPacket){
                mSupportRedPacketList.add(Integer.parseInt(s));
            }
            WMLog.d("mSupportRedPacketList="+mSupportRedPacketList);



            mPriorityUseAliay = jobj.getInt("priority_use_aliay") == 1;
            isRealUser = jobj.getInt("is_real_user") == 1;
            mCanUseRedPacket = jobj.getInt("can_use_redpacket") == 1;
            // The red packet is applied by default whenever the server allows it. The user can
            // turn it off later through setmIsUseRedPacket.
            mIsUseRedPacket = false;
            if(mCanUseRedPacket){
                mIsUseRedPacket = true;
            }

            mRedpacket = jobj.getInt("redpacket");
            mRealMoney = jobj.getInt("real_money");

        }catch (Exception ex){
            ex.printStackTrace();
            WMExceptionUtil.uploadLog(ex);
        }

        // isRealUser starts as true, so a config that failed to parse before "is_real_user" never
        // triggers the ID-card prompt. Otherwise the prompt shows only when the check constant is
        // 1 and the integer amount reaches the limit.
        if(!isRealUser && WMConsts.CERT_PAY_CHECK == 1
                && Integer.parseInt(mPayInfo.getAmount()) >=  WMConsts.CERT_PAY_LIMIT_MONEY){
            try{
                getView().showBindIDCardActivity();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public boolean getCanUseRedPacket(){
        return mCanUseRedPacket;
    }

    public int getRedPacket(){
        return mRedpacket;
    }

    public int getRealMoney(){
        return mRealMoney;
    }

    /**
     * Opens Alipay on its own at most once per WMDataCenter state, and only when the server
     * prefers it and an Alipay account exists on the device.
     */
    public void autoOpenAlipay(final Activity activity){
        if(mPriorityUseAliay && !WMDataCenter.getInstance().mIsPriorityUsedAliay){
            WMLog.d("mPriorityUseAliay");
            // The account check runs on a new thread. Its result is passed back through mHandler,
            // so the pay call happens on the handler's thread, not on the worker.
            Runnable checkRunnable = new Runnable() {
                public void run() {
                    PayTask payTask = new PayTask(activity);
                    boolean isExist = payTask.checkAccountIfExist();
                    WMLog.d("checkAccountIfExist="+isExist);

                    if(isExist){
                        Message msg = new Message();
                        msg.what = ALIPAY_SDK_CHECK_FLAG;
                        msg.obj = activity;
                        mHandler.sendMessage(msg);
                    }
                }
            };
            Thread checkThread = new Thread(checkRunnable);
            checkThread.start();
            // The flag is set as soon as the thread starts, not after the check. Even when no
            // account is found, there is no second automatic attempt.
            WMDataCenter.getInstance().mIsPriorityUsedAliay = true;
        }

    }
    private static final int ALIPAY_SDK_CHECK_FLAG = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter. msg.obj
     * carries the Activity to pay from, and the current mIsUseRedPacket choice is applied.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_SDK_CHECK_FLAG:
                {
                    WMSDKPayCenter.getInstance().pay((Activity)msg.obj,WMSDKPayCenter.PayChannel.alipay,mPayInfo,mSDKPayListener,mIsUseRedPacket);
                } break;
            }
        };
    };

    /**
     * Asks the server for the user's in-app currency account and hands the result to the view,
     * using v to tell the view which control made the request.
     */
    public void initNortavoB(final View v){
        String appKey = WMDataCenter.getInstance().mAppKey;
        String uid = WMDataCenter.getInstance().mUser.getUserId();
        String time = ""+System.currentTimeMillis();
        // The MD5 token joins time, amount, uid, server id, app key and Android id in that order.
        // The same values go in the params below, presumably so the server can rebuild the token.
        String token = WMUtils.getMD5(time + mPayInfo.getAmount() + uid + mPayInfo.getServerId() + appKey + WMUtils.getAndroidId());
        Map<String,String> params = new HashMap<>();
        params.put("pub_key",appKey);
        params.put("uid",uid);
        params.put("psid",mPayInfo.getServerId());
        params.put("mid",WMUtils.getAndroidId());
        params.put("amount", mPayInfo.getAmount());
        params.put("chid",WMDataCenter.getInstance().mChannelId);
        params.put("time",time);
        params.put("token",token);
        params.put("type","1");
        new WMNullResponeParser().get(WMConsts.PAY_WUMINGB_URL, params, false, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                try{
                    getView().getGamebFailed(v);
                }catch (Exception ex){
                    ex.printStackTrace();
                    WMExceptionUtil.uploadLog(ex);
                }
            }
            @Override
            public void onCompleted(WMHttpEntity entity) {
                if(entity.isCompleted){
                    try{
                        // The account arrives as the "params" value and is cast to String. Any
                        // other type throws ClassCastException, which is only printed, and neither
                        // view callback runs.
                        Object obj = entity.dataObject.get("params");
                        if(obj == null){
                            WMLog.e("params is null");
                            getView().getGamebFailed(v);
                        }else{
                            WMLog.d("params="+obj);
                            String gamebAccount = (String)obj;
                            getView().getGamebSucc(v,gamebAccount);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }else{
                    try{
                        getView().getGamebFailed(v);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        WMExceptionUtil.uploadLog(ex);
                    }


                }
            }
        });
    }

    /**
     * Saves the channel for pay() and onActivityResult(). The red packet toggle is shown only for
     * channels allowed by mSupportRedPacketList, with its current state. Other channels hide it.
     */
    public void setChannel(WMSDKPayCenter.PayChannel channel){
        mPayChannel = channel;
        try{
            if(isValidUseRedPacket(channel)){
                getView().showOrHideRedPcaket(mCanUseRedPacket,mIsUseRedPacket);
            }else{
                getView().showOrHideRedPcaket(false,false);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // without a configured list every channel is allowed
    public boolean isValidPayChannel(int customId){
        // Maps server ids to the caller's customId: 1→4, 2→0, 3→1, 4→2, 5/6/7→3, 8→5, 16→6. For
        // example, with config [2, 5], customId 3 matches through id 5 and returns true, while
        // customId 4 returns false.
        if(mSupportList != null && mSupportList.size() > 0){
            for (Integer id : mSupportList){
                if((id == 1 && customId == 4)
                        || (id == 2 && customId == 0)
                        || (id == 3 && customId == 1)
                        || (id == 4 && customId == 2)
                        || ((id == 5 || id == 6 || id == 7) && customId == 3)
                        || (id == 8 && customId == 5)
                        || (id == 16 && customId == 6)
                        ){
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    // without a configured list every channel may use the red packet
    public boolean isValidUseRedPacket(WMSDKPayCenter.PayChannel channel){
        // Uses the same server ids as isValidPayChannel but compares against PayChannel values.
        // For example, id 1 permits wumingb and ids 5 to 7 all permit sftcard.
        if(mSupportRedPacketList != null && mSupportRedPacketList.size() > 0){
            for (Integer id : mSupportRedPacketList){
                if((id == 1 && channel == WMSDKPayCenter.PayChannel.wumingb)
                        || (id == 2 && channel == WMSDKPayCenter.PayChannel.alipay)
                        || (id == 3 && channel == WMSDKPayCenter.PayChannel.weixin)
                        || (id == 4 && channel == WMSDKPayCenter.PayChannel.unionpay)
                        || ((id == 5 || id == 6 || id == 7) && channel == WMSDKPayCenter.PayChannel.sftcard)
                        || (id == 8 && channel == WMSDKPayCenter.PayChannel.sftweixin)
                        || (id == 16 && channel == WMSDKPayCenter.PayChannel.weixinwap)
                        ){
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Used when the user leaves the pay screen. It reports a cancel only if no result has been
     * delivered yet, and it always lets the view clean up.
     */
    public void sendPayFailed(){
        if (mPayListener != null && !mIsPayCompleted) {
            mPayListener.onPayFailed(WMError.getPayCancelError());
        }
        try{
            getView().doSomethingBeforeExitPay();
        }catch (Exception ex){
            ex.printStackTrace();
            WMExceptionUtil.uploadLog(ex);
        }
    }

    public WMPayInfo getPayInfo(){
        return mPayInfo;
    }

    public WMSDKPayCenter.PayChannel getmPayChannel(){
        return mPayChannel;
    }

    public void setmIsUseRedPacket(boolean isUse){
        mIsUseRedPacket = isUse;
    }

    private WMPayListener mSDKPayListener = new WMPayListener() {
        @Override
        public void onPayFailed(WMError e) {
            // The error message is shown first without closing. The view is closed afterwards,
            // after the listener has been notified.
            mIsPayCompleted = false;
            try{
                getView().showToastAndFinish(e.message,false);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            if(mPayChannel == WMSDKPayCenter.PayChannel.alipay){
                WMLog.e("支付宝支付失败，msg="+e.message);
            }else if(mPayChannel == WMSDKPayCenter.PayChannel.unionpay){
                WMLog.e("银联支付失败，msg="+e.message);
            }else if(mPayChannel == WMSDKPayCenter.PayChannel.sftcard){
                WMLog.e("易宝支付失败，msg="+e.message);
            }else if(mPayChannel == WMSDKPayCenter.PayChannel.weixin
                    || mPayChannel == WMSDKPayCenter.PayChannel.sftweixin
                    || mPayChannel == WMSDKPayCenter.PayChannel.weixinwap){
                WMLog.e("微信支付失败，msg="+e.message);
            }

            // Throws NumberFormatException if amount is not an integer string. That would skip
            // notifying mPayListener and closing the view.
            WMToutiaoUtil.purchase(false,Integer.parseInt(mPayInfo.amount));
            try{
                    if (mPayListener != null) {
                        mPayListener.onPayFailed(e);
                    }
                    // Marked complete after the failure is forwarded, so a later sendPayFailed
                    // does not add a cancel error.
                    mIsPayCompleted = true;
                    getView().showToastAndFinish("",true);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void onPayCompleted() {
                if(mPayChannel == WMSDKPayCenter.PayChannel.alipay){
                    WMLog.d("支付宝支付成功");
                }else if(mPayChannel == WMSDKPayCenter.PayChannel.unionpay){
                    WMLog.d("银联支付成功");
                }else if(mPayChannel == WMSDKPayCenter.PayChannel.sftcard){
                    WMLog.d("易宝支付成功----信息提交成功");
                    try{
                        // Card payments only confirm that the submission was received, so the user
                        // is told delivery waits for confirmation. The view is still closed
                        // afterwards, as for the other channels.
                        getView().showToastAndFinish("信息已提交，请等待确认后发货",false);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }else if(mPayChannel == WMSDKPayCenter.PayChannel.weixin
                        || mPayChannel == WMSDKPayCenter.PayChannel.sftweixin
                        || mPayChannel == WMSDKPayCenter.PayChannel.weixinwap){
                    WMLog.d("微信支付成功");
                }

                WMToutiaoUtil.purchase(true,Integer.parseInt(mPayInfo.amount));
                // Set before notifying the listener, so a sendPayFailed fired while the view
                // closes sees the payment as finished.
                mIsPayCompleted = true;
                if (mPayListener != null) {
                    mPayListener.onPayCompleted();
                }
                try{
                    getView().showToastAndFinish("",true);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
        }
    };


    /**
     * isClickView is true when the user presses pay. Card and in-app currency payments then open
     * their popups first, and those popups call back with isClickView false or through the card
     * overload. In-app currency never applies the red packet. Exceptions from getView() reach the
     * caller.
     */
    public void pay(Activity activity,boolean isClickView) throws Exception {

        if(mPayChannel != WMSDKPayCenter.PayChannel.none){
            if(isClickView && mPayChannel == WMSDKPayCenter.PayChannel.sftcard){
                getView().showPopupWindowSFTCard();
            }else {
                if(mPayChannel == WMSDKPayCenter.PayChannel.wumingb){
                    if(isClickView){
                        getView().showPopupWindowNortavo();
                    }else{
                        WMSDKPayCenter.getInstance().pay(activity,mPayChannel,mPayInfo,mSDKPayListener,false);
                    }
                }else{
                    WMSDKPayCenter.getInstance().pay(activity,mPayChannel,mPayInfo,mSDKPayListener,mIsUseRedPacket);
                }
            }
        }else{
            getView().showToastAndFinish("请选择支付方式",false);
        }

    }

    /**
     * Submits the card number, password and denomination entered in the card popup straight to the
     * pay center, bypassing the channel check in pay().
     */
    public void pay(Activity activity,String cardnum,String cardpwd,String denomination){
        WMSDKPayCenter.getInstance().sftcard(activity,cardnum,cardpwd,denomination, mPayInfo, mSDKPayListener);
    }
    /**
     * Passes the result to the pay center with the stored channel so it can route the result, with
     * outcomes arriving through mSDKPayListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        WMSDKPayCenter.getInstance().onActivityResult(mPayChannel,requestCode,resultCode,data,mSDKPayListener);
    }
}
