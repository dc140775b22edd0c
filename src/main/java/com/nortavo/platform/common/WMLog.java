/*
 * Gates Android logging under the SDK tag: e, i and w print only while mLogEnable is true, which
 * it is not by default, while d follows the WMConsts.WMPlatformSDK_DEBUG flag instead.
 */
package com.nortavo.platform.common;

import android.util.Log;

/**
 * 日志信息
 * 
 */

public class WMLog {

    public static boolean mLogEnable = false;// log标记，默认不显示log

    public static void e(String log) {
        if (mLogEnable) {

            Log.e(WMConsts.WMPlatformSDK_TAG, log);
        }
    }

    public static void i(String log) {
        if (mLogEnable) {
            Log.i(WMConsts.WMPlatformSDK_TAG, log);
        }
    }

    public static void w(String log) {
        if (mLogEnable) {
            Log.w(WMConsts.WMPlatformSDK_TAG, log);
        }
    }

    public static void d(String log) {
        if (WMConsts.WMPlatformSDK_DEBUG) {
            Log.d(WMConsts.WMPlatformSDK_TAG, log);
        }
    }
}
