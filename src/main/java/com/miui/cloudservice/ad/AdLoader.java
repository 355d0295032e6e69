/*
 * Caches ad descriptions as JSON strings in a private preferences file under caller-chosen keys,
 * and turns a stored ad's click type and content into an Intent to launch. A caller loads an ad,
 * either as stored or only within its time window, shows it, then calls recordAdShown to delete
 * the entry. The open method builds an Intent and checks that an activity resolves it before
 * starting it. Each read, write and delete uses the same "pref_ad_info" file, so a key written by
 * save is the one load reads.
 */
package com.miui.cloudservice.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.miui.cloudservice.wxapi.WXEntryActivity;

import miui.cloud.common.XLogger;

import org.json.JSONException;

public class AdLoader {
    public static AdInfo load(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("pref_ad_info", Context.MODE_PRIVATE);
        // The null default lets a missing key return null before any parsing.
        String cache = prefs.getString(key, null);

        if (cache == null) {
            return null;
        }

        try {
            return AdInfo.fromJson(cache);
        } catch (JSONException e) {
            XLogger.loge("AdHelper", e);
            return null;
        }
    }

    public static AdInfo loadValid(Context context, String key) {
        AdInfo adInfo = load(context, key);
        if (adInfo != null) {
            if (isValid(adInfo)) {
                return adInfo;
            }
            // An ad outside its window is logged but not removed, so an ad whose start is still
            // ahead can pass a later call.
            XLogger.error("AdHelper", "AdInfo time is invalid");
        }
        return null;
    }

    public static void save(Context context, String key, AdInfo adInfo) {
        try {
            String value = adInfo.toJson();
            SharedPreferences prefs = context.getSharedPreferences("pref_ad_info", Context.MODE_PRIVATE);
            // commit writes synchronously, and its boolean result is ignored.
            prefs.edit().putString(key, value).commit();
        } catch (JSONException e) {
            XLogger.info("AdHelper", "Bad adInfo " + e);
        }
    }

    private static boolean isValid(AdInfo adInfo) {
        long now = System.currentTimeMillis();

        // Both bounds are inclusive: with startTime 1000 and endTime 2000, the ad is valid at now
        // = 1000 and at now = 2000, and invalid at 2001.
        if (adInfo.startTime > now) {
            return false;
        }

        if (now > adInfo.endTime) {
            return false;
        }
        return true;
    }

    /**
     * A shown ad is dropped, so the same ad is offered once.
     */
    public static void recordAdShown(Context context, String key) {
        remove(context, key);
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("pref_ad_info", Context.MODE_PRIVATE);
        preferences.edit().remove(key).commit();
    }

    public static void open(Context context, AdInfo adInfo) {
        String type = adInfo.clickType;

        String content = adInfo.clickContent;

        // An unknown click type leaves intent null, which the check below logs before returning
        // without starting anything.
        Intent intent = null;
        if ("open_browser_url".equals(type)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(content));
        } else if ("open_url".equals(type)) {
            intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("com.miui.sdk.hybrid.extra.URL", content);
            intent.setComponent(new ComponentName(context, WXEntryActivity.class));
            intent.putExtras(bundle);
        } else if ("open_self_page".equals(type) || "open_other_app".equals(type)) {
            intent = parseIntent(content);
        }

        // Resolving activities first means an intent no installed app can handle is logged and
        // dropped rather than passed to startActivity.
        if (intent == null || context.getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty()) {
            XLogger.loge("AdHelper", "Bad intent " + (intent == null ? "null" : intent.toString()));
            return;
        }
        context.startActivity(intent);
    }

    private static Intent parseIntent(String content) {
        Intent intent = null;

        int split = content.indexOf('=');
        if (split >= 0 && split + 1 < content.length()) {
            String key = content.substring(0, split);
            String value = content.substring(split + 1);

            if ("action".equals(key)) {
                intent = new Intent();
                intent.setAction(value);
            } else if ("component".equals(key)) {
                // unflattenFromString returns null for a value it cannot read as a component, such
                // as one without '/', which leaves intent null.
                ComponentName name = ComponentName.unflattenFromString(value);
                if (name != null) {
                    intent = new Intent();
                    intent.setComponent(name);
                }
            } else if ("deeplink".equals(key)) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(value));
            }
        }
        return intent;
    }
}
