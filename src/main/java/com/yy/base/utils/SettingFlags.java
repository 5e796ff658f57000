/*
 * Keeps typed values by key in one private SharedPreferences file, "setting_flags", opened from
 * the application context, which must be set before any call.
 */
package com.yy.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.base.env.RuntimeContext;

public class SettingFlags {
    private static SharedPreferences prefs() {
        return RuntimeContext.sApplicationContext.getSharedPreferences("setting_flags", Context.MODE_PRIVATE);
    }

    /**
     * Tells a stored value apart from an absent key, which the getters cannot do when the stored
     * value equals defValue.
     */
    public static boolean containKey(String key) {
        return prefs().contains(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException.
     */
    public static int getIntValue(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLongValue(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void setLongValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getStringValue(String key) {
        return getStringValue(key, null);
    }

    public static String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
