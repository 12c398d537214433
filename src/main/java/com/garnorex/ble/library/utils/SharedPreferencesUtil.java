/*
 * Each write opens its own editor and calls commit, which stores the change synchronously on the
 * calling thread before returning. Each read goes straight to the shared preferences object in
 * BaseApplication, so a value written here is returned by the next query at once. One key holds
 * one type: the string, int and boolean overloads write and read separately typed values.
 */
package com.garnorex.ble.library.utils;

import com.garnorex.ble.library.BaseApplication;

/**
 * Static access to the "XlinkOfficiaDemo" preferences that BaseApplication opens in onCreate.
 * Missing keys read as "", 0 or false.
 */
public final class SharedPreferencesUtil {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private SharedPreferencesUtil() {
    }

    public static void keepShared(String key, String value) {
        BaseApplication.sharedPreferences.edit().putString(key, value).commit();
    }

    public static void keepShared(String key, int value) {
        BaseApplication.sharedPreferences.edit().putInt(key, value).commit();
    }

    public static void keepShared(String key, boolean value) {
        BaseApplication.sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static String queryValue(String key) {
        return queryValue(key, "");
    }

    /**
     * SharedPreferences throws ClassCastException when a key that was stored with another type is
     * read as a String.
     */
    public static String queryValue(String key, String defValue) {
        return BaseApplication.sharedPreferences.getString(key, defValue);
    }

    /**
     * The int result is boxed; it is never null, because a missing key reads as 0.
     */
    public static Integer queryIntValue(String key) {
        return queryIntValue(key, 0);
    }

    public static int queryIntValue(String key, int defValue) {
        return BaseApplication.sharedPreferences.getInt(key, defValue);
    }

    public static boolean queryBooleanValue(String key) {
        return BaseApplication.sharedPreferences.getBoolean(key, false);
    }

    /**
     * After removal, every query for the key returns its default again.
     */
    public static void deleteValue(String key) {
        BaseApplication.sharedPreferences.edit().remove(key).commit();
    }
}
