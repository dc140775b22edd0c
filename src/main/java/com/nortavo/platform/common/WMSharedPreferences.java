/*
 * Reads, writes and removes string values in private SharedPreferences files; the overloads
 * without a Context use WMDataCenter's mContext.
 */
package com.nortavo.platform.common;

import android.content.Context;
import android.content.SharedPreferences;

public class WMSharedPreferences {

    public static boolean putString(String fileName, String key, String string) {
        return putString(WMDataCenter.getInstance().mContext, fileName, key, string);
    }

    /**
     * A null context, file name or key is logged and yields false without writing; a null string
     * value is passed on to the editor. commit writes synchronously, and its result is returned.
     */
    public static boolean putString(Context context, String fileName, String key, String string) {
        boolean isSuccess = false;
        if (context == null) {
            WMLog.e("context is null, can not getSharedPreferences");
        } else if (fileName == null) {
            WMLog.e("fileName is null, can not getSharedPreferences");
        } else if (key == null) {
            WMLog.e("key is null, can not putString to sharedPreferences");
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, string);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    public static String getString(Context context, String fileName, String key) {
        return getString(context, fileName, key, null);
    }

    public static String getString(String fileName, String key) {
        return getString(WMDataCenter.getInstance().mContext, fileName, key, null);
    }

    /**
     * Returns null when a guard fails, even if defaultValue is set; defaultValue applies only when
     * the key is absent from the file.
     */
    public static String getString(Context context, String fileName, String key, String defaultValue) {
        String value = null;
        if (context == null) {
            WMLog.e("context is null, can not getSharedPreferences");
        } else if (fileName == null) {
            WMLog.e("fileName is null, can not getSharedPreferences");
        } else if (key == null) {
            WMLog.e("key is null, can not getString from sharedPreferences");
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            value = sharedPreferences.getString(key, defaultValue);
        }
        return value;
    }

    /**
     * Commits synchronously and returns whether the write succeeded; a key that is not present is
     * still committed as a removal.
     */
    public static boolean remove(Context context, String fileName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        return editor.commit();
    }
}
