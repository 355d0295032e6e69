/*
 * Static facade over one shared, auto-committing PreferenceHelper bound to the
 * "pref_cloud_service" file. Each setter and remove writes and commits at once through it. Each
 * getter reads that file with the caller's fallback, except getDefaultBoolean, which reads the
 * app's default preferences instead.
 */
package com.miui.cloudservice.util;

import android.content.Context;

public class CloudServicePrefs {
    /**
     * Built with the one-argument constructor, so auto-commit is on. Every write gets its own
     * editor and is committed before the call returns, with no cached editor shared between calls.
     */
    private static final PreferenceHelper prefs = new PreferenceHelper("pref_cloud_service");

    public static void remove(Context context, String key) {
        prefs.remove(context, key);
    }

    public static void setString(Context context, String key, String value) {
        prefs.setString(context, key, value);
    }

    public static String getString(Context context, String key, String fallBack) {
        return prefs.getString2(context, key, fallBack);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs.setBoolean(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean fallBack) {
        return prefs.getBoolean2(context, key, fallBack);
    }

    public static boolean getDefaultBoolean(Context context, String key, boolean fallBack) {
        return prefs.getDefaultBoolean(context, key, fallBack);
    }

    public static void setInt(Context context, String key, int value) {
        prefs.setInt(context, key, value);
    }

    public static int getInt(Context context, String key, int fallBack) {
        return prefs.getInt2(context, key, fallBack);
    }

    public static void setLong(Context context, String key, long value) {
        prefs.setLong(context, key, value);
    }

    public static long getLong(Context context, String key, long fallBack) {
        return prefs.getLong2(context, key, fallBack);
    }
}
