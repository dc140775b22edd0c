/*
 * Exposes the SDK's entry points to a host app as one shared object. A caller runs an init
 * overload first: it stores context, keys and direction in WMDataCenter, prepares WMSDKPayCenter,
 * and in the listener variant fetches remote config, with one fallback URL, before opening the
 * socket, posting device stats and reporting completion. Later calls (login, pay, float panel,
 * statistics) read mContext and WMDataCenter state that init set, and hand off to activities
 * launched on the main looper. Lifecycle methods pause, resume and tear down WMSocket and the
 * float panel.
 */
package com.nortavo.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.annotation.NonNull;
import android.util.Log;

import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMPayActivity;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMFloatPanel;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMSocket;
import com.nortavo.platform.common.WMToutiaoUtil;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMBaseLoginListener;
import com.nortavo.platform.listener.WMCallBackListener;
import com.nortavo.platform.listener.WMInitListener;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMAutoLogin;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMNotice;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.pay.center.WMSDKPayCenter;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.statistics.WMStatistics;

import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * WMPlatform SDK API
 */
public class WMPlatform {

    /**
     * Lazily filled by getInstance; statistics reads it directly and does nothing on the main
     * looper while it is still null.
     */
    private static WMPlatform mInstance = null;
    private final int mRequestCode = 4900;
    /**
     * Set by either init overload and used by every later call to post to the main looper or start
     * activities, so init must run first.
     */
    private Context mContext = null;
    private ServiceConnection manager = null;
    private WMInitListener initListener = null;

    public WMPlatform() {
    }

    /**
     * Creates the instance on first call and returns the same object afterwards; the constructor
     * is public, so instances built with new are not the one stored here.
     */
    public static WMPlatform getInstance() {
        if (WMPlatform.mInstance == null) {
            WMPlatform.mInstance = new WMPlatform();
        }
        return WMPlatform.mInstance;
    }

    /**
     * The context must be an Activity, since the final failure path casts it to finish it; the
     * channel is read from the APK rather than passed in, unlike the five-argument overload.
     */
    public void init(Context context, WMPlatformDirection mDirection, String mAppKey,
                     String mSecretKey,String gameName,String packageName, final WMInitListener initListener) {

        this.mContext = context;
        this.initListener = initListener;

        WMDataCenter.getInstance().mContext = context;
        WMDataCenter.getInstance().mDirection = mDirection;
        WMDataCenter.getInstance().mAppKey = mAppKey;
        WMDataCenter.getInstance().mSecretKey = mSecretKey;
        WMDataCenter.getInstance().gameName = gameName;  //add Game name
        WMDataCenter.getInstance().packageName = packageName;
        WMDataCenter.getInstance().mChannelId = WMPlatform.attainChannelFromMETAINF(context);
        WMDataCenter.getInstance().autoLogin = WMAutoLogin.getAutoLogin(context);
        WMSDKPayCenter.getInstance().init(context);
        // Success runs the startup chain: socket, WMToutiaoUtil.init, active(0), then
        // onInitCompleted, so the caller hears of completion only after these steps have been
        // started.
        WMConsts.initCfg(WMConsts.CFG_URL, new WMCallBackListener() {
            @Override
            public void onCallBack() {
                startSocketService();
                WMLog.e("start OnSocket");
                WMToutiaoUtil.init();  //调用头条sdk初始化代码
                active(0);
                initListener.onInitCompleted();
            };

            @Override
            public void onFailedCallBack() {
                // A failure at the primary config URL retries once at CFG_URL_BACK with the same
                // success chain; there is no further retry after that.
                WMConsts.initCfg(WMConsts.CFG_URL_BACK, new WMCallBackListener() {
                    @Override
                    public void onCallBack() {
                        startSocketService();
                        WMLog.e("start OnSocket");
                        WMToutiaoUtil.init();  //调用头条sdk初始化代码
                        active(0);
                        initListener.onInitCompleted();
                    }

                    @Override
                    public void onFailedCallBack() {
                        // Both config fetches failed: the listener hears of it first, then a
                        // dialog is shown whose button finishes the activity and ends the whole
                        // process with System.exit(0).
                        initListener.onInitFailed("init fail");
                        String failStr= context.getResources().getString(WMCPResourceUtil.getStringId(context, "sdkInitFailed"));
                        WMUtils.doShowDialog(context, failStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((Activity)context).finish();
                                System.exit(0);
                            }
                        });
                    }
                });
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Takes the channel id directly and skips the config fetch, auto-login lookup, game and
     * package names, and WMToutiaoUtil.init; it starts the socket and active(0) at once and
     * reports nothing back.
     */
    public void init(Context context, WMPlatformDirection mDirection, String mAppKey,
                     String mSecretKey, String channelId) {
        this.mContext = context;
        WMDataCenter.getInstance().mContext = context;
        WMDataCenter.getInstance().mDirection = mDirection;
        WMDataCenter.getInstance().mAppKey = mAppKey;
        WMDataCenter.getInstance().mSecretKey = mSecretKey;
        WMDataCenter.getInstance().mChannelId = channelId;
        WMSDKPayCenter.getInstance().init(context);
        WMLog.e("start OnSocket");
        this.startSocketService();
        this.active(0);
    }

    public void showFloatPanel() {
        WMUtils.doRunnableOnMainLooper(this.mContext, new Runnable() {
            @Override
            public void run() {
                // The cast needs mContext to be an Activity, because the panel is attached to it.
                WMFloatPanel.getInstance().createFloatPanel((Activity) mContext);
            }
        });
    }

    /**
     * The socket is switched off and destroyed here; onResume turns it back on through OnSocket.
     */
    public void onPause(Activity activity) {
        WMToutiaoUtil.onPause(activity);  //头条sdk调用代码
        WMSocket.getInstance().OffSocket();
        WMSocket.getInstance().destroy();
    }

    public void onResume(Activity activity) {
        WMToutiaoUtil.onResume(activity);  //头条sdk调用代码
        if (WMSocket.getInstance() != null) {
            WMSocket.getInstance().OnSocket();
        }
    }

    /**
     * Closes the float panel and socket; an exception from unbinding the service connection is
     * printed and not rethrown.
     */
    public void destory() {
        WMFloatPanel.getInstance().close();
        WMSocket.getInstance().OffSocket();
        WMSocket.getInstance().destroy();
        if (this.manager != null) {
            try{
                mContext.unbindService(this.manager);
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }

    public void startSocketService() {
        WMSocket.getInstance().OnSocket();

    }

    /**
     * Stored in WMDataCenter by both init overloads as the screen orientation setting.
     */
    public enum WMPlatformDirection {
        Landscape,
        Portrait,
    }

    /**
     * user login api
     *
     * @param loginListener
     */
    public void doLogin(final WMLoginListener loginListener) {
        WMLog.e("SDK_NEWS" + WMConsts.SDK_NEWS_POS);
        // When the config flag is 1, a notice is shown before login and the real login starts only
        // from its completion callback; its failure callback is empty, so the caller's listener
        // gets nothing on that path.
        if (1 == WMConsts.SDK_NEWS_POS) {
            WMNotice wmNotice = new WMNotice();
            wmNotice.showNotice((Activity) WMDataCenter.getInstance().mContext, new WMLoginListener() {
                @Override
                public void onLoginCompleted(WMUser user) {
                    doLoginReal(loginListener);
                }

                @Override
                public void onLoginFailed(WMError error) {

                }
            });
        } else {
            this.doLoginReal(loginListener);
        }
    }

    private void doLoginReal(final WMLoginListener loginListener) {
        // The login listener and a fresh WMBaseLoginListener are kept in WMDataCenter rather than
        // passed along, so the login activity can reach them from there.
        WMDataCenter.getInstance().mLoginListener = loginListener;
        WMDataCenter.getInstance().mBaseLoginListener = new WMBaseLoginListener();
        WMUtils.doRunnableOnMainLooper(this.mContext, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, WMAutoLoginActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * user logout api
     */
    public void doLogout() {
        // Clears the data center's state before telling the socket to leave.
        WMDataCenter.getInstance().reset();
        WMSocket.getInstance().leave();
    }

    /**
     * user purchase api
     *
     * @param info
     * @param payListener
     */
    public void doPay(final WMPayInfo info, final WMPayListener payListener) {
        // A null mUser in WMDataCenter counts as not logged in; the pay listener, if present, gets
        // the not-logged-in error and no request is made.
        if (WMDataCenter.getInstance().mUser == null) {
            WMLog.e("未登录状态不能进行支付");
            if (payListener != null) {
                payListener.onPayFailed(WMError.getNotLoginError());
            }
            return;
        }

        if (info == null) {
            WMLog.e("支付信息为空");
            if (payListener != null) {
                payListener.onPayFailed(WMError.getPayInfoError());
                return;
            }
        } else {
            // The progress dialog opened here is cancelled in both request callbacks, so each
            // outcome of the request closes it.
            WMUtils.doShowProgressDialog(this.mContext, "初始化支付中···");
            // Pay info and listener go into WMDataCenter so WMPayActivity can read them later
            // instead of receiving them in the intent.
            WMDataCenter.getInstance().mPayInfo = info;
            WMDataCenter.getInstance().mPayListener = payListener;

            WMUtils.doRunnableOnMainLooper(this.mContext, new Runnable() {
                @Override
                public void run() {
                    String pub_key = WMDataCenter.getInstance().mAppKey;
                    String time = "" + System.currentTimeMillis();
                    // The token is the MD5 of the millisecond time string followed by the app key;
                    // for time "123" and key "k" it hashes "123k", and the same time string is
                    // sent as "time".
                    String payToken = WMUtils.getMD5(time + WMDataCenter.getInstance().mAppKey);
                    // Starts from the map WMUtils.getToken returns and adds key, time, token,
                    // amount and SDK version to it.
                    Map<String,String> map=WMUtils.getToken();
                    map.put("pub_key",pub_key);
                    map.put("time",time);
                    map.put("payToken",payToken);
                    map.put("amount",info.amount);
                    map.put("sdkVersion",String.valueOf(WMConsts.WMPlatformSDK_VERSION_NO));


                    new WMNullResponeParser().get(WMConsts.PAY_CONTROL_URL, map,false, new WMRequestListener() {
                        @Override
                        public void onFailed(WMError error) {
                            WMLog.i("index error," + error.toString());
                            WMUtils.doCancelProgressDialog(WMPlatform.this.mContext);
                            // Shows the error's message, or a fixed text when error is null, and
                            // then a second network toast from a new thread.
                            WMUtils.doShowToast(error != null ? error.message :"初始化支付失败");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    WMUtils.doShowToast("网络异常，请检查网络后重试");
                                }
                            }).start();
                        }

                        @Override
                        public void onCompleted(WMHttpEntity httpEntity) {
                            Log.e("TAG","onCompleted: "+httpEntity);
                            WMLog.i("index complete");
                            WMUtils.doCancelProgressDialog(WMPlatform.this.mContext);
                            // Only a completed response opens the pay screen; its dataObject is
                            // passed as a string extra named "data", and mIsPriorityUsedAliay is
                            // reset to false first.
                            if (httpEntity.isCompleted) {
                                WMDataCenter.getInstance().mIsPriorityUsedAliay = false;
                                Intent intent = new Intent(WMPlatform.this.mContext, WMPayActivity.class);
                                intent.putExtra("data", httpEntity.dataObject.toString());
                                WMPlatform.this.mContext.startActivity(intent);
                            } else {
                                WMUtils.doShowToast( "初始化失败");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Scans the installed APK (sourceDir) as a zip and takes the first entry, in zip order, whose
     * name starts with "META-INF/channel"; read errors are printed and leave the label empty.
     */
    private static String attainChannelFromMETAINF(Context ctx) {
        ZipFile zipfile = null;
        String channelLabel = "";
        try {
            zipfile = new ZipFile(ctx.getApplicationInfo().sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().startsWith("META-INF/channel")) {
                    channelLabel = entry.getName();
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null)
                    zipfile.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // "META-INF" holds a hyphen itself, so "META-INF/channel-a-b" splits into "META",
        // "INF/channel", "a" and "b", and the substring starts at 4 + 11 + 2 = 17: the channel is
        // the whole text after "channel-", here "a-b".
        String[] split = channelLabel.split("-");
        // Fewer than three pieces yields "Normal": no matching entry leaves "" (one piece), and
        // "META-INF/channel" or "META-INF/channel-" give two because split drops trailing empty
        // strings.
        if (split.length >= 3) {
            channelLabel = channelLabel.substring(split[0].length()
                    + split[1].length() + 2);
        } else {
            channelLabel = "Normal";
        }
        WMLog.i("channelFromMETAINF:" + channelLabel);
        return channelLabel;
    }

    /**
     * Static switch for WMLog output; it can be set before init and applies everywhere.
     */
    public static void setLogEnable(boolean isEnable) {
        WMLog.mLogEnable = isEnable;
    }

    /**
     * Static switch stored in WMConsts, shared by the whole SDK.
     */
    public static void setDebugEnable(boolean isEnable) {
        WMConsts.WMPlatformSDK_DEBUG = isEnable;
    }

    /**
     * The statistics upload is posted to the main looper only when the shared instance exists; the
     * "stat/role" label also triggers WMSocket.role whether or not it does.
     */
    public static void statistics(final String label, final Map<String, String> map) {
        if (WMPlatform.mInstance != null) {
            WMUtils.doRunnableOnMainLooper(WMPlatform.mInstance.mContext, new Runnable() {
                @Override
                public void run() {
                        WMStatistics.statistics(label, map);
                }
            });
        }
        if ("stat/role".equals(label)) {
            //上传角色信息到聊天服务器
            WMSocket.getInstance().role();
        }

    }

    /* 新用户行为 统计接口 */
    private void active(final int time) {
         // time counts attempts: init calls active(0), a failed post then calls active(1), and a
         // failure at 1 only logs, so at most two posts are made.
         WMUtils.doRunnableOnMainLooper(this.mContext, new Runnable() {
             @Override
             public void run() {
                // 将设备信息、渠道、sdk版本 上传服务器 进行 新用户统计
                 String url=WMConsts.API_URL+"stat/active";
                 // The request body is the device info map from WMUtils.getDevicesInfo, posted to
                 // API_URL plus "stat/active".
                 new WMNullResponeParser().post(url,WMUtils.getDevicesInfo(mContext), new WMRequestListener() {

                     @Override
                     public void onFailed(WMError error) {
                         if(time<1){
                             active(1);
                         }
                         WMLog.i("active error,"+error.toString());
                     }

                     @Override
                     public void onCompleted(WMHttpEntity httpEntity) {
                         WMLog.i("active complete");
                     }
                 });
             }
         });
        // 新用户行为 统计
        WMSocket.getInstance().active();
    }
}
