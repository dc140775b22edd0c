/*
 * Keeps one Socket.IO connection that reports the user's current SDK stage (active, login page,
 * register, login, role) and sends a heartbeat every 6 seconds. OnSocket registers the connection
 * listeners and connects. The first connect event sends the stored stage and starts the heartbeat
 * timer, so a stage set while offline is sent once connected. A disconnect clears isConnected, so
 * the next connect repeats the stage and restarts the timer.
 */
package com.nortavo.platform.common;

import android.os.Handler;
import android.os.Message;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WMSocket {

    private static WMSocket mInstance = null;
    private static String tokenKey = "YOUR_TOKEN_KEY";

    /**
     * 6000 ms between heartbeats, and also before the first one.
     */
    private static final long HEART_BEAT_RATE = 3 * 2000;

    /**
     * Stage codes sent as the status field.
     */
    private static int ACTIVE_STATUS = 0;
    private static int LOGINREGPAGE_STATUS = 1;
    private static int REG_STATUS = 2;
    private static int LOGIN_STATUS = 3;
    private static int ROLE_STATUS = 4;

    /**
     * Last requested stage, kept while disconnected so onConnect can send it.
     */
    public static int status = ACTIVE_STATUS;

    private Socket mSocket;

    Timer timer = null;

    private Boolean isConnected = false;

    public WMSocket() {
        WMLog.e("new WMSocket");
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists.
     */
    public static WMSocket getInstance() {
        if (mInstance == null) {
            synchronized (WMSocket.class) {
                if (mInstance == null) {
                    mInstance = new WMSocket();
                }
            }
        }
        return mInstance;
    }

    /** The socket is made once SOCKET_URL is known: a game may resume before the config arrives. */
    public Socket getSocket() {
        if (mSocket == null && !WMUtils.isNullOrEmpty(WMConsts.SOCKET_URL)) {
            WMLog.e("asdad,,," + WMConsts.SOCKET_URL);
            try {
                mSocket = IO.socket(WMConsts.SOCKET_URL);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                WMExceptionUtil.uploadLog(e);
            }
        }
        return mSocket;
    }

    public void OnSocket() {
        WMLog.e("OnSocket");
        // Skipped while connected so listeners are not registered twice, and skipped when no
        // socket can be made yet.
        if (!isConnected && getSocket() != null) {
            getSocket().on("connect", onConnect);
            getSocket().on("disconnect", onDisconnect);
            getSocket().on("connect_error", onConnectError);
            getSocket().on("connect_timeout", onConnectError);
            getSocket().connect();
        }
    }

    /**
     * Disconnects before removing the listeners, then resets the stored stage to active.
     */
    public void OffSocket() {
        if (getSocket() != null) {
            getSocket().disconnect();
            getSocket().off("connect", onConnect);
            getSocket().off("disconnect", onDisconnect);
            getSocket().off("connect_error", onConnectError);
            getSocket().off("connect_timeout", onConnectError);
            status = ACTIVE_STATUS;
        }
    }

    /**
     * Drops and reopens the connection and stores REG_STATUS as the stage to report.
     */
    public void leave() {
        getSocket().disconnect();
        getSocket().connect();
        status = REG_STATUS;
    }

    public void active() {
        status(ACTIVE_STATUS);
    }

    public void loginRegPage() {
        status(LOGINREGPAGE_STATUS);
    }

    public void reg() {
        status(REG_STATUS);
    }

    public void login() {
        status(LOGIN_STATUS);
    }

    public void role() {
        status(ROLE_STATUS);
    }

    /**
     * Stores the stage first, then emits only when connected. The payload carries uid ("0" when
     * there is no user or no id), device id, Android id, app key, and an MD5 of uid, app key,
     * tokenKey and device id joined in that order.
     */
    private void status(final int stat) {
        status = stat;
        if (!isConnected) {
            return;
        }
        String uid = "0";
        if (WMDataCenter.getInstance().mUser != null
                && WMDataCenter.getInstance().mUser.getUserId() != null) {
            uid = WMDataCenter.getInstance().mUser.getUserId();
        }
        String mid = WMUtils.getDeviceId();
        String udid = WMUtils.getAndroidId();
        String appkey = WMDataCenter.getInstance().mAppKey;
        String token = WMUtils.getMD5(uid + appkey + tokenKey + mid);

        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
            obj.put("status", status);
            obj.put("appkey", appkey);
            obj.put("mid", mid);
            obj.put("udid", udid);
            obj.put("token", token);
            getSocket().emit("status", obj);
        } catch (JSONException e) {
            e.printStackTrace();
            WMExceptionUtil.uploadLog(e);
        }
    }

    /**
     * Resends whatever stage is stored; used on connect.
     */
    private void status() {
        status(status);
    }

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            WMLog.e("socket onConnect");

            // Guards against a repeated connect event starting a second status send and a second
            // timer.
            if (!isConnected) {
                WMLog.e("socket onConnect2");
                isConnected = true;
                status();
                intervalLoop();
            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            WMLog.e("socket onConnect false");
            isConnected = false;
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            WMLog.e("socket onConnect failed");
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the WMSocket.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 is the heartbeat tick from intervalLoop; exceptions are logged so one failure
            // does not stop later ticks.
            if (msg.what == 1) {
                try {
                    HeartbeatMonitor();
                    WMLog.e("HeartbeatMonitor onConnect true");
                } catch (Exception e) {
                    e.printStackTrace();
                    WMLog.e("HeartbeatMonitor onConnect false");
                }
            }
            super.handleMessage(msg);
        };
    };

    /** 发送心跳包 */
    private void HeartbeatMonitor() {
        // Ticks while disconnected are skipped, but the timer keeps running. The payload matches
        // the status payload without the status field.
        if (!isConnected) {
            return;
        }
        String uid = "0";
        if (WMDataCenter.getInstance().mUser != null
                && WMDataCenter.getInstance().mUser.getUserId() != null) {
            uid = WMDataCenter.getInstance().mUser.getUserId();
        }
        String mid = WMUtils.getDeviceId();
        String udid = WMUtils.getAndroidId();
        String appkey = WMDataCenter.getInstance().mAppKey;
        String token = WMUtils.getMD5(uid + appkey + tokenKey + mid);

        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
            obj.put("appkey", appkey);
            obj.put("mid", mid);
            obj.put("udid", udid);
            obj.put("token", token);
            getSocket().emit("heartbeatmonitor", obj);
        } catch (JSONException e) {
            e.printStackTrace();
            WMExceptionUtil.uploadLog(e);
        }
    }

    /** 启动心跳 */
    public void intervalLoop() {
        // Cancels any earlier timer so reconnects never leave two heartbeats running.
        Destroytimer();
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }, HEART_BEAT_RATE, HEART_BEAT_RATE);
    }

    public void Destroytimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Drops the socket and the singleton and stops the heartbeat, so the next getInstance and
     * getSocket build new ones.
     */
    public void destroy() {
        mSocket = null;
        mInstance = null;
        Destroytimer();
    }
}
