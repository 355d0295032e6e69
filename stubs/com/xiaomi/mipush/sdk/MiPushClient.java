// Stand-in for the MiPush SDK client: the push service is the host's, so registration, aliases and
// topics are kept in this app's preferences and each command's result is delivered to the app's
// PushMessageReceiver by a broadcast, as the push service would deliver it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush_client";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        String regId = sp.getString("reg_id", null);
        if (regId == null) {
            // The id is a random UUID made on the device and reused on later calls, whereas the
            // push SDK gets its registration id from the push service.
            regId = UUID.randomUUID().toString();
        }
        sp.edit().putString("app_id", appId).putString("app_key", appKey).putString("reg_id", regId).apply();
        sendResult(context, "register", null, regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        change(context, "aliases", alias, true, "set-alias", category);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        change(context, "aliases", alias, false, "unset-alias", category);
    }

    public static void subscribe(Context context, String topic, String category) {
        change(context, "topics", topic, true, "subscribe-topic", category);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        change(context, "topics", topic, false, "unsubscibe-topic", category);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("aliases", new HashSet<String>()));
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("topics", new HashSet<String>()));
    }

    public static void reportMessageClicked(Context context, String messageId) {
        Set<String> clicked = new HashSet<>(prefs(context).getStringSet("clicked", new HashSet<String>()));
        clicked.add(messageId);
        prefs(context).edit().putStringSet("clicked", clicked).apply();
    }

    private static void change(Context context, String key, String value, boolean add, String command, String category) {
        Set<String> values = new HashSet<>(prefs(context).getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        prefs(context).edit().putStringSet(key, values).apply();
        sendResult(context, command, category, value);
    }

    private static void sendResult(Context context, String command, String category, String arg) {
        // Every result has code 0 and no reason, so a receiver never sees a failed command here,
        // unlike the push SDK, which can report failure codes.
        MiPushCommandMessage message = new MiPushCommandMessage(command, 0, null, category, new ArrayList<>(Arrays.asList(arg)));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, message);
        context.sendBroadcast(intent);
    }
}
