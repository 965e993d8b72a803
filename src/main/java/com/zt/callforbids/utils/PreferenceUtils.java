/*
 * Reads and writes string and long values in the app's default SharedPreferences. Writes use
 * commit, which blocks the calling thread until the value is stored.
 */
package com.zt.callforbids.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 本地存储（默认的SharedPreferences）
 */
public class PreferenceUtils {

    public static String getPrefString(Context context, String key, String defValue) {
        // defValue is returned when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void setSettingLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }
}
