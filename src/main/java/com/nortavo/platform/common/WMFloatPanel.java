/*
 * Shows a draggable button in the current activity's window. The button snaps to the nearest
 * screen edge, tucks half of itself off screen after a spell without touches, and on a tap opens
 * WMFloatMainActivity when a user is signed in. createFloatPanel builds the window parameters and
 * the button, adds them to the WindowManager, starts the idle timer and asks the server whether
 * new mail waits. Touch events, the idle timer and the mail check all feed one main-thread
 * handler, which moves the window, hides the button or rebuilds the panel. The static is_showing
 * flag gates that handler and close, and the last position is kept in WMDataCenter so a rebuilt
 * panel reappears where it was left.
 */
package com.nortavo.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nortavo.platform.activity.Float.WMFloatMainActivity;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.WMNullResponeParser;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WMFloatPanel {

    /**
     * Static, so it outlives any one panel; the handler drops every message while it is false,
     * which stops pending snap frames and hides after close.
     */
    private static boolean is_showing = false;

    private static WMFloatPanel instance = null;
    /**
     * True while the button sits half off screen and dimmed; showFromHide checks it so margins are
     * restored only once.
     */
    private boolean float_view_is_hide = false;

    /**
     * Set once the status bar height has been looked up, so a real height of 0 (fullscreen) is not
     * looked up again on every move event.
     */
    private boolean statusBarInit = false;

    private int statusBarHeight;

    private WindowManager mWindowManager;
    private Activity activity;
    private RelativeLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    /**
     * Touch point inside the button at ACTION_DOWN; updateViewPosition subtracts it so the button
     * keeps the same spot under the finger while dragged.
     */
    private float xInView;
    private float yInView;

    private int seconds = 1; // 自动收起的延时系数，单位为5秒

    /**
     * Snap animation state set by downAnimation: gone_step is the frame index, count the number of
     * frames, distance how far x must travel and xStart where it began.
     */
    private int gone_step = 0;
    private int count;
    private int distance;
    private int xStart;
    private int screenWidth;

    private Timer timer;

    /**
     * Set by each touch on the UI thread and cleared by the idle timer thread; volatile so each
     * thread sees the other's write.
     */
    private volatile boolean has_doSomething_before;

    private Button main_btn;

    private HashMap<String, LinearLayout> popUp_item;

    public static WMFloatPanel getInstance() {
        if (instance == null) {
            instance = new WMFloatPanel();
        }
        return instance;
    }

    /**
     * TYPE_APPLICATION makes this a window of the activity, FLAG_NOT_FOCUSABLE leaves key input
     * with the activity beneath, and START|TOP gravity makes x and y offsets from the top left
     * corner.
     */
    private void createWindowMananger(Activity activity) {
        mWindowManager = activity.getWindowManager();

        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.START | Gravity.TOP;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void createFloatPanel(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Removes any panel already shown, so repeated calls such as the CHANGE_ICON rebuild never
        // stack two buttons.
        close();

        is_showing = true;
        init(activity);

        createWindowMananger(activity);

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        int screenHeigth = dm.heightPixels;

        WMLog.e("screenWidth=" + screenWidth + ",screenHeigth=" + screenHeigth);

        // Restores the last dragged position; a y of 0 counts as never saved and becomes a fifth
        // of the height, e.g. 384 on a 1920 pixel tall screen.
        wmParams.x = WMDataCenter.getInstance().floatx;
        wmParams.y = WMDataCenter.getInstance().floaty;

        if (wmParams.y == 0) {
            wmParams.y = screenHeigth / 5;
        }

        // Snaps to the nearer edge: with a width of 1080, a saved x of 540 goes to 0 and 541 goes
        // to 1080.
        if (wmParams.x <= screenWidth / 2) {
            wmParams.x = 0;
        } else {
            wmParams.x = screenWidth;
        }

        main_btn = new Button(activity);
        String icon = "wm_float_main";
        // The mail flag picks the drawable with a marker; checkNewEmail rebuilds the panel when
        // that flag changes.
        if (WMDataCenter.getInstance().hasNewEmail) {
            icon = "wm_float_main_point";
        }
        main_btn.setBackgroundResource(WMCPResourceUtil.getDrawableId(activity, icon));

        // 50 dp square, e.g. 150 pixels at density 3.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(dip2px(50),
                dip2px(50));

        mFloatLayout = new RelativeLayout(activity);
        mFloatLayout.addView(main_btn, btnParams);
        main_btn.setOnTouchListener(new View.OnTouchListener() {
            // Counts ACTION_MOVE events in the current gesture: up to 4 counts as a tap, more as a
            // drag. It is reset on ACTION_UP.
            private int i = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks activity so the next idle timer tick skips hiding.
                has_doSomething_before = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Brings a tucked button fully back on screen before the drag offset is
                        // captured.
                        showFromHide();
                        xInView = event.getX();
                        yInView = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        WMLog.e("ACTION_MOVE,index=" + i);

                        i++;

                        if (i > 4) {
                            // 设置悬浮框跟随手指移动
                            float xInScreen = event.getRawX();
                            // The raw y is screen based; subtracting the status bar height keeps
                            // the button under the finger when the window's y starts below that
                            // bar.
                            float yInScreen = event.getRawY() - getStatusBarHeight();

                            updateViewPosition(xInScreen, yInScreen);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        WMLog.e("ACTION_UP,index=" + i);

                        // Every release, whether drag or tap, starts the slide to the nearest
                        // edge.
                        downAnimation();

                        // 不是拖动
                        if (i <= 4) {
                            // 弹出小菜单
                            PopupDisPlay(v);
                        }

                        i = 0;
                        break;

                    default:
                        break;
                }

                // Restores full opacity after FLOAT_MAIN_HIDE dimmed it to 80.
                main_btn.getBackground().setAlpha(255);
                // Returning false leaves the event unconsumed, so the Button's own handling still
                // runs.
                return false;
            }
        });

        try {
            // The idle timer starts before the window is added; an exception from either step is
            // uploaded, and the mail check still runs.
            autoToMini();
            // 添加mFloatLayout
            mWindowManager.addView(mFloatLayout, wmParams);
        } catch (Exception e) {
            WMExceptionUtil.uploadLog(e);
        }

        checkNewEmail();
    }

    /**
     * Message codes for the handler: hide after idle time, one snap animation frame, and rebuild
     * after the mail flag changed.
     */
    private static final int FLOAT_MAIN_HIDE = 291;
    private static final int MOVE_AUTO = 292;
    private static final int CHANGE_ICON = 293;
    /**
     * Bound to the main looper so the timer thread and the network callback can post here, and
     * every WindowManager update runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!is_showing) {
                return;
            }

            if (msg.what == FLOAT_MAIN_HIDE) {
                float_view_is_hide = true;
                // Tucks half the button past the nearer edge with a negative margin of half its
                // width (e.g. -75 for a 150 pixel button), then dims it. It also stops the idle
                // timer until the next snap animation restarts it.
                if (isLeft()) {
                    wmParams.x = 0;
                    ((RelativeLayout.LayoutParams) main_btn.getLayoutParams()).leftMargin = -1
                            * main_btn.getWidth() / 2;
                } else {
                    wmParams.x = screenWidth;
                    ((RelativeLayout.LayoutParams) main_btn.getLayoutParams()).rightMargin = -1
                            * main_btn.getWidth() / 2;
                }
                main_btn.getBackground().setAlpha(80);
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                if (timer != null) {
                    timer.cancel();
                }
                float_view_is_hide = true;
            } else if (msg.what == MOVE_AUTO) {
                // One frame every 16 ms, with x moving linearly from xStart by distance over count
                // frames. With a width of 1080 and an x of 300, count is 11 and frame 11 lands on
                // 0. gone_step then passes count and the chain stops; reaching the last frame
                // restarts the idle timer.
                if (count > 0 && gone_step <= count) {
                    wmParams.x = xStart - (gone_step * distance) / count;
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    gone_step++;
                    if (gone_step == count) {
                        autoToMini();
                    }
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            handler.sendEmptyMessage(MOVE_AUTO);
                        }
                    }, 16);
                } else if (count == 0 && gone_step <= count) {
                    if (wmParams.x <= screenWidth / 2) {
                        wmParams.x = 0;
                    } else {
                        wmParams.x = screenWidth;
                    }
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    gone_step++;
                    autoToMini();
                }
            } else if (msg.what == CHANGE_ICON) {
                // Rebuilds the whole panel so the new icon is chosen; mContext is cast to Activity
                // here.
                WMFloatPanel.getInstance().createFloatPanel((Activity) WMDataCenter.getInstance().mContext);
            }
        }

        ;
    };

    /**
     * Restarts the idle timer, with the first tick after seconds × 5000 ms and then one every 2500
     * ms. A tick with no touch since the previous tick posts FLOAT_MAIN_HIDE; a tick after a touch
     * only clears the flag, so hiding waits at least one more period.
     */
    private void autoToMini() {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (has_doSomething_before) {
                    has_doSomething_before = false;
                } else {
                    handler.sendEmptyMessage(FLOAT_MAIN_HIDE);
                }
            }
        }, (seconds * 5000), 2500);
    }

    /**
     * Resets the status bar cache because the new activity may differ in fullscreen state.
     */
    private void init(Activity activity) {
        this.activity = activity;
        is_showing = true;
        statusBarHeight = 0;
        statusBarInit = false;
    }

    private void updateViewPosition(float xInScreen, float yInScreen) {
        wmParams.x = (int) (xInScreen - xInView);
        wmParams.y = (int) (yInScreen - yInView);

        // Stored centrally so the next createFloatPanel starts from the dragged spot.
        WMDataCenter.getInstance().floatx = wmParams.x;
        WMDataCenter.getInstance().floaty = wmParams.y;

        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
    }

    /**
     * Prepares the snap to the nearer edge; distance is positive toward the left edge and negative
     * toward the right. The frame count grows with the share of the width to travel, 40 for a full
     * width. At x 900 of 1080, distance is -180 and count 6, so x steps by 30 up to 1080.
     */
    private void downAnimation() {
        xStart = wmParams.x;

        if (wmParams.x <= screenWidth / 2) {
            distance = wmParams.x;
        } else {
            distance = wmParams.x - screenWidth;
        }
        gone_step = 0;

        count = Math.abs(distance) * 40 / screenWidth;

        WMLog.e("screenWidth=" + screenWidth + ",wmParams.x=" + wmParams.x + ",distance="
                + distance + ",gone_step=" + gone_step + ",count=" + count);

        handler.postDelayed(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(MOVE_AUTO);
            }
        }, 16);
    }

    /**
     * Compares the button's left edge on screen with the screen midpoint, so a button straddling
     * the middle is judged by its left edge alone.
     */
    public boolean isLeft() {
        int[] location = new int[2];
        main_btn.getLocationOnScreen(location);

        if (location[0] < screenWidth / 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Undoes the negative margin set by FLOAT_MAIN_HIDE, resetting only the side chosen again by
     * isLeft.
     */
    private void showFromHide() {
        if (float_view_is_hide) {
            if (isLeft()) {
                ((RelativeLayout.LayoutParams) main_btn.getLayoutParams()).leftMargin = 0;
            } else {
                ((RelativeLayout.LayoutParams) main_btn.getLayoutParams()).rightMargin = 0;
            }
            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
            float_view_is_hide = false;
        }
    }

    /**
     * Opens the floating main activity only when a user is signed in; otherwise a tap only
     * triggers the snap.
     */
    private void PopupDisPlay(View v) {
        if (WMDataCenter.getInstance().mUser != null) {
            Intent intent = new Intent(activity, WMFloatMainActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Does nothing unless a panel is showing. It removes the window immediately, and it logs and
     * uploads any failure but still clears is_showing.
     */
    public void close() {
        if (is_showing) {
            if (timer != null) {
                timer.cancel();
            }

            try {
                mFloatLayout.removeAllViews();
                WMLog.e(mFloatLayout.toString());
                mWindowManager.removeViewImmediate(mFloatLayout);
            } catch (Exception e) {
                e.printStackTrace();
                WMExceptionUtil.uploadLog(e);
            }

            is_showing = false;
        }
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5 + 0.5, i.e. 138.
     */
    private int dip2px(float dipValue) {
        float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获得状态栏的高度
     */
    private int getStatusBarHeight() {
        // Looks the height up once per init: 0 under FLAG_FULLSCREEN, otherwise the platform
        // status_bar_height dimension. If the lookup throws, statusBarInit stays false and the
        // next call tries again.
        if (statusBarHeight == 0 && !statusBarInit) {
            try {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    statusBarHeight = 0;
                } else {
                    int resourceId = activity.getResources().getIdentifier(
                            "status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
                    }
                }
                statusBarInit = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    /**
     * Posts the token to the new mail endpoint for this app key. Code "0" means mail waits and "1"
     * means none; any other code leaves the flag as it is. A rebuild through CHANGE_ICON happens
     * only when the flag changes while the panel is showing.
     */
    public void checkNewEmail() {
        HashMap<String, String> map = WMUtils.getToken();
        new WMNullResponeParser().post(
                WMConsts.USER_NEW_EMAIL_CHECK_URL + WMDataCenter.getInstance().mAppKey, map,
                new WMRequestListener() {

                    @Override
                    public void onFailed(WMError error) {
                        WMLog.i("check error," + error.toString());
                    }

                    @Override
                    public void onCompleted(WMHttpEntity httpEntity) {
                        boolean shouldReDraw = false;
                        if ("0".equals(httpEntity.code)) { // 有
                            if (!WMDataCenter.getInstance().hasNewEmail) {
                                shouldReDraw = true;
                            }
                            WMDataCenter.getInstance().hasNewEmail = true;
                        } else if ("1".equals(httpEntity.code)) {
                            if (WMDataCenter.getInstance().hasNewEmail) {
                                shouldReDraw = true;
                            }
                            WMDataCenter.getInstance().hasNewEmail = false;
                        }
                        if (shouldReDraw && is_showing) {
                            handler.sendEmptyMessage(CHANGE_ICON);
                        }
                    }
                });
    }
}
