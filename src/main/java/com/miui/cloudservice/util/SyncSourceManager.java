/*
 * Builds sync source strings and manual-sync tags from a process-wide singleton. parseIntent
 * stores the launching activity's referrer and two intent extras in instance fields, and
 * buildSource later joins them with the sync type. The most recent parseIntent call therefore
 * decides every later source. getManualSyncTag uses only the static alias table and needs no
 * parsed state.
 */
package com.miui.cloudservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import miui.cloud.common.XLogger;

public class SyncSourceManager {
    private String referrer;
    private String cause = null;
    private String proxiedType = null;

    /**
     * Maps sync authorities to the short names used in manual-sync tags; both browser packages
     * share one alias.
     */
    private static final Map<String, String> sourceAliases = new HashMap<>();
    static {
        sourceAliases.put("records", "records");
        sourceAliases.put("com.miui.gallery.cloud.provider", "gallery");
        sourceAliases.put("sms", "sms");
        sourceAliases.put("com.android.contacts", "contacts");
        sourceAliases.put("notes", "note");
        sourceAliases.put("com.miui.player", "music");
        sourceAliases.put("wifi", "wlan");
        sourceAliases.put("com.miui.browser", "browser");
        sourceAliases.put("com.miui.browser.global", "browser");
        sourceAliases.put("com.android.calendar", "calender");
        sourceAliases.put("call_log", "call");
        sourceAliases.put("antispam", "securitycenter");
        sourceAliases.put("miui.autofill", "autofill");
        sourceAliases.put("personal_assistant", "assit");
        sourceAliases.put("miui.phrase", "comexpre");
        sourceAliases.put("com.android.bluetooth.ble.app.headsetdata.provider", "bluetooth");
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, under the JVM's
     * thread-safe class initialization.
     */
    private static class SingletonHolder {
        private static final SyncSourceManager instance = new SyncSourceManager();
    }

    public static SyncSourceManager getInstance() {
        return SingletonHolder.instance;
    }

    private SyncSourceManager() {
    }

    public String getManualSyncTag(final String authority) {
        // Example: the gallery provider authority gives _manualsync_gallery_full, and an unmapped
        // authority gives _manualsync_full.
        return sourceAliases.containsKey(authority)
                ? String.format("_manualsync_%s_full", sourceAliases.get(authority))
                : "_manualsync_full";
    }

    public String buildSource(final Context context, final String syncType) {
        StringBuilder sb = new StringBuilder();

        // Falls back to this app's package name when no referrer was read, including before any
        // parseIntent call.
        if (!TextUtils.isEmpty(referrer)) {
            sb.append(referrer);
        } else {
            sb.append(context.getPackageName());
        }

        if (!TextUtils.isEmpty(proxiedType)) {
            // Appended with no separator, unlike cause. Example: referrer com.a, cause x and
            // syncType _manualsync_full give com.a_x_manualsync_full.
            sb.append(proxiedType);
        }

        if (!TextUtils.isEmpty(cause)) {
            sb.append("_");
            sb.append(cause);
        }

        sb.append(syncType);
        String source = sb.toString();
        XLogger.logd("source: " + source);
        return source;
    }

    public void parseIntent(final Activity activity) {
        final Intent intent = activity.getIntent();
        referrer = readReferrer(activity);
        // Every call overwrites all three fields, so extras the new intent lacks are cleared to
        // null.
        cause = intent != null ? intent.getStringExtra("key_cause") : null;
        proxiedType = intent != null ? intent.getStringExtra("proxied_type") : null;

    }

    private String readReferrer(Activity activity) {
        try {
            // Reads Activity's private mReferrer by reflection. Any lookup or access failure is
            // logged and yields null.
            Class clazz = Class.forName("android.app.Activity");
            Field declaredField = clazz.getDeclaredField("mReferrer");
            declaredField.setAccessible(true);
            return (String)declaredField.get(activity);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            XLogger.loge(e);
        }
        return null;
    }
}
