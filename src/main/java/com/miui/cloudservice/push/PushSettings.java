package com.miui.cloudservice.push;

import android.content.Context;

import com.miui.cloudservice.util.CloudServicePrefs;

/**
 * The push channel this device uses and the token that channel gave it, kept in the app's
 * preferences.
 */
final class PushSettings {
    static final int TYPE_FCM = 2;

    static void setPushType(Context context, int type) {
        CloudServicePrefs.setInt(context, "pref_push_type", type);
    }

    static int getPushType(Context context) {
        return CloudServicePrefs.getInt(context, "pref_push_type", 0);
    }

    static void saveToken(Context context, String token) {
        CloudServicePrefs.setString(context, "pref_push_token", token);
    }

    static String getToken(Context context) {
        return CloudServicePrefs.getString(context, "pref_push_token", null);
    }
}
