/*
 * Starts a payment by sending an order request to the pay-order endpoint, then passes the server's
 * reply to the handler for the chosen channel. One shared instance holds the current channel, the
 * prepaid card fields and a flag that blocks a second request while one is pending. pay maps the
 * channel to a numeric type and builds a signed parameter map. On success it either calls the
 * channel handler or reports completion directly; sftcard stores card data before calling pay.
 * onActivityResult must come after pay, because it routes by the channel that pay last stored.
 */
package com.nortavo.platform.pay.center;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMStatistics;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.pay.alipay.WMSDKAlipay;
import com.nortavo.platform.pay.sft.WMSDKSFTWeixinPay;
import com.nortavo.platform.pay.sft.WMSDKSftpay;
import com.nortavo.platform.pay.sweixin.WMSDKSWeixinPay;
import com.nortavo.platform.pay.weixin.WMSDKWeixinPay;
import com.nortavo.platform.request.WMNullResponeParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WMSDKPayCenter {
    /**
     * The order of the constants is not used; pay maps each one to the request's numeric type
     * explicitly.
     */
    public enum PayChannel {
        none, alipay, weixin, unionpay, sftcard, wumingb,sftweixin,weixinwap ;
    }

    /**
     * Written at the start of each pay call that passes the pending-request check, and read later
     * by the response callback and by onActivityResult; none means no payment has been started.
     */
    private PayChannel mPayChannel = PayChannel.none;
    private String mCardNo = null;
    private String mCardPWD = null;
    /**
     * The card fields are set only by sftcard and keep their values afterwards; a direct pay call
     * with sftcard reuses them, or sends "0" and null card data if sftcard was never called.
     */
    private String mCardValue = "0";
    private static WMSDKPayCenter mInstance = null;

    /**
     * Creates the one shared instance on the first call; every caller shares the state fields of
     * that instance.
     */
    public static WMSDKPayCenter getInstance() {
        if (mInstance == null) {
            mInstance = new WMSDKPayCenter();
        }
        return mInstance;
    }

    public void init(Context context) {
    }

    /**
     * True from just before the request is sent until either callback runs; while it is true, pay
     * returns without notifying the listener.
     */
    private boolean isRequesting = false;

    public void pay(final Activity activity,PayChannel payChannel, final WMPayInfo payInfo, final WMPayListener listener, boolean useRedPacket) {
        // Defaults is_for_game to 1, so the app key signs the request and a statistics event is
        // recorded.
        pay(activity, payChannel, payInfo, listener, 1,useRedPacket);
    }

    public void pay(final Activity activity, PayChannel payChannel, final WMPayInfo payInfo, final WMPayListener listener, int is_for_game, boolean useRedPacket) {
        if (isRequesting) {
            return;
        }

        mPayChannel = payChannel;
        if (mPayChannel == PayChannel.none) {
            WMLog.e("支付中心-支付渠道为空");
            return;
        }

        // Type codes sent in the request are wumingb 1, alipay 2, weixin 3, unionpay 4, sftcard 5,
        // sftweixin 8 and weixinwap 16.
        int intPayChannel = 0;
        if (mPayChannel == PayChannel.wumingb) {
            intPayChannel = 1;
        } else if (mPayChannel == PayChannel.alipay) {
            intPayChannel = 2;
        } else if (mPayChannel == PayChannel.weixin) {
            intPayChannel = 3;
        } else if (mPayChannel == PayChannel.unionpay) {
            intPayChannel = 4;
            try {
                // On Android 6.0 and later, unionpay needs READ_PHONE_STATE at runtime; without it
                // pay returns before any request is sent, so the caller must call pay again once
                // the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int perifs = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                    if (perifs != PackageManager.PERMISSION_GRANTED) {
                        //没有授权
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                            WMUtils.doShowToast("禁止电话权限将无法使用网银支付");
                        }
                        // The grant result arrives through the activity's permission callback with
                        // request code 999; this method does not wait for it.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 999);
                        return;
                    }
                }
            } catch (Exception e) {
                // An exception from the permission check is only logged, and the payment continues
                // with type 4.
                WMLog.e(e.getMessage());
            }
        } else if (mPayChannel == PayChannel.sftcard) {
            intPayChannel = 5;
        } else if (mPayChannel==PayChannel.sftweixin){
            intPayChannel=8;
        } else if(mPayChannel==PayChannel.weixinwap){
            intPayChannel=16;
        }

        final String url = WMConsts.PAY_ORDER_URL;
        String publicKey = null;
        // With is_for_game 1 the app key is used and an event named from the type is recorded, so
        // alipay gives "channel_click_2"; any other value uses the fixed PAY_MB_KEY and records
        // nothing.
        if (1 == is_for_game) {
            publicKey = WMDataCenter.getInstance().mAppKey;
            new WMStatistics("WMSDKPay").doStatistics("channel_click_" + intPayChannel);
        } else {
            publicKey = WMConsts.PAY_MB_KEY;
        }


        String amount = payInfo.getAmount();
        // For card payments the card's face value replaces the payInfo amount, so cardValue "50"
        // sends amount "50" whatever payInfo holds.
        if (mPayChannel == PayChannel.sftcard) {
            amount = mCardValue;
        }
        String uid = WMDataCenter.getInstance().mUser.getUserId();
        String time = System.currentTimeMillis() + "";
        // The token is the MD5 of time, amount, uid, server id, key and device id, joined in that
        // order with no separators; each of these values is also sent as its own field.
        String api = time + amount + uid + payInfo.getServerId() + publicKey + WMUtils.getDeviceId();
        String token = WMUtils.getMD5(api);

        Map<String, String> map = new HashMap<>();
        //统一支付接口参数
        map.put("pub_key", publicKey);
        map.put("psid", payInfo.getServerId());
        map.put("uid", uid);
        map.put("mid", WMUtils.getDeviceId());
        map.put("amount", amount);
        map.put("use_redpacket", useRedPacket ? "1" : "0");
        map.put("chid", WMDataCenter.getInstance().mChannelId);
        map.put("time", time);
        map.put("token", token);
        map.put("extra", payInfo.getExtendInfo());
        map.put("orderno_app", payInfo.getOrderId());
        map.put("type", intPayChannel + "");
        map.put("device_info", "AND_SDK");
        map.put("mch_app_name", WMDataCenter.getInstance().gameName);
        map.put("mch_app_id", WMDataCenter.getInstance().packageName);

		// Only card payments carry the card number, key and value.
		if(mPayChannel == PayChannel.sftcard){
			map.put("card_val", mCardValue);
			map.put("card_num", mCardNo);
			map.put("card_key", mCardPWD);
		}
        
        // keep the card password out of the log
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("card_key");
        WMLog.d("pay map=" + logMap.toString());

        // Set only after every check has passed, so the early returns above leave it false.
        isRequesting = true;

        WMUtils.doShowProgressDialog(activity, "订单请求中···");
        new WMNullResponeParser().get(url, map, false, new WMRequestListener() {
            @Override
            public void onFailed(final WMError error) {
                // Cleared before the listener is notified, so a pay call made from inside the
                // listener is not blocked.
                isRequesting = false;
                
                WMUtils.doCancelProgressDialog(activity);

                if (listener != null) {
                    listener.onPayFailed(WMError.getCustomError(error.message));
                }
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                isRequesting = false;

                WMUtils.doCancelProgressDialog(activity);

                // When isCompleted is false, the entity's message is passed to the listener as a
                // custom error.
                if (httpEntity.isCompleted) {
                    Object params = null;
                    try {
                        // A reply whose data is [] has no dataObject, and so no params.
                        if (httpEntity.dataObject != null) {
                            // If get fails it raises JSONException, which is printed and leaves
                            // params null, so non-card channels then fail with a parse error.
                            params = httpEntity.dataObject.get("params");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Card payments complete without client-side params. For every other channel,
                    // missing params fail the payment.
                    if (mPayChannel == PayChannel.sftcard || params != null) {
                        WMLog.d("params=" + params);
                        // Alipay takes params as a String, while the other handled app channels
                        // take a JSONObject; the casts require the reply to have that shape.
                        if (mPayChannel == PayChannel.alipay) {
                            WMSDKAlipay.pay(activity, payInfo, (String) params, listener);
                        } else if (mPayChannel == PayChannel.weixin) {
                            WMSDKSWeixinPay.getInstance().pay(activity, payInfo, (JSONObject) params, listener);
                        } else if (mPayChannel == PayChannel.unionpay) {
                            WMSDKSftpay.getInstance().pay(activity, payInfo, (JSONObject) params, listener);
                        } else if (mPayChannel == PayChannel.sftcard) {
                            if (listener != null) {
                                listener.onPayCompleted();
                            }
                        } else if (mPayChannel == PayChannel.wumingb) {
                            if (listener != null) {
                                listener.onPayCompleted();
                            }
                        } else if (mPayChannel==PayChannel.sftweixin){
                            WMSDKSFTWeixinPay.getInstance().pay(activity,payInfo,(JSONObject)params, listener);
                        } else if(mPayChannel==PayChannel.weixinwap){
                            WMSDKWeixinPay.getInstance().pay(activity, payInfo,(JSONObject) params, listener);
                        }
                    } else {
                        WMLog.e("params is null");
                        if (listener != null) {
                            listener.onPayFailed(WMError.getRequestParseError());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onPayFailed(WMError.getCustomError(httpEntity.message));
                    }
                }
            }
        });
    }

    /**
     * Stores the card data on the shared instance, then pays with is_for_game 1 and no red packet;
     * the card data remains stored after the call.
     */
    public void sftcard(Activity activity, String cardNo, String cardPWD, String cardValue, WMPayInfo payInfo, WMPayListener listener) {
        mCardNo = cardNo;
        mCardPWD = cardPWD;
        mCardValue = cardValue;
        pay(activity, PayChannel.sftcard, payInfo, listener, false);
    }

    public void onActivityResult(PayChannel payChannel, int requestCode, int resultCode, Intent data, WMPayListener payListener) {
        // Routes by the channel stored in the latest pay call; the payChannel argument is not
        // read, and alipay and sftcard get no result handling here.
        if (mPayChannel == PayChannel.alipay) {

        } else if (mPayChannel == PayChannel.unionpay) {
            WMSDKSftpay.getInstance().onActivityResult(requestCode, resultCode, data, payListener);
        } else if (mPayChannel == PayChannel.sftcard) {

        } else if (mPayChannel == PayChannel.weixin) {
            WMSDKSWeixinPay.getInstance().onActivityResult(requestCode, resultCode, data, payListener);
        } else if (mPayChannel==PayChannel.sftweixin){
            WMSDKSFTWeixinPay.getInstance().onActivityResult(requestCode, resultCode, data, payListener);
        } else if(mPayChannel==PayChannel.weixinwap){
            WMSDKWeixinPay.getInstance().onActivityResult(requestCode, resultCode, data, payListener);
        }
    }
}
