/*
 * Builds the share-location page URL for the current locale and adds a home-screen shortcut to
 * `ShareLocationProxyActivity`. A boolean in `CloudServicePrefs` records that the shortcut has
 * been added: `addShareLocationShortcut` sets it, `clearShortcutAdded` resets it and
 * `isShortcutAdded` reads it. The URL base is chosen once in the static initializer.
 */
package com.miui.cloudservice.sharelocation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.miui.cloudservice.util.ShortcutHelper;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.ui.ShareLocationProxyActivity;

import base.cloud.common.env.Config;

public class ShareLocationHelper {
    /**
     * Format string with one `%s` slot for the locale, fixed by the static block.
     */
    private static final String shareUrl;

    public static String getShareLocationUrl(Context context) {
        // `Locale.toString` gives a form such as "en_US", so the URL ends in "?_locale=en_US".
        String locale = context.getResources().getConfiguration().locale.toString();
        return String.format(shareUrl, locale);
    }

    public static boolean isShortcutAdded(Context context) {
        return CloudServicePrefs.getBoolean(context, "share_location_added_shortcut_before", false);
    }

    public static void clearShortcutAdded(Context context) {
        CloudServicePrefs.setBoolean(context, "share_location_added_shortcut_before", false);
    }

    public static void markShortcutAdded(Context context) {
        CloudServicePrefs.setBoolean(context, "share_location_added_shortcut_before", true);
    }

    public static void addShareLocationShortcut(Context context) {
        String category = "category_short_cut";
        // A stat event is recorded before the shortcut is requested.
        StatReporter.recordEvent(category, "add_share_location");
        Intent intent = ShareLocationProxyActivity.createEntranceIntent("icon");
        ComponentName componentName = new ComponentName(context, ShareLocationProxyActivity.class);
        ShortcutHelper.createShortcutIfPossible(
                context,
                "share_location_shortcut_id",
                R.drawable.share_sdk_business_icon,
                R.string.share_location_app_name,
                "com.miui.cloudservice:string/share_location_app_name",
                componentName,
                intent
        );
        // The flag is set regardless of whether `createShortcutIfPossible` actually created the
        // shortcut.
        markShortcutAdded(context);
    }

    static {
        String baseUrl = "https://cloud.example/find/share/h5?_locale=%s";
        // Staging builds use the daily host instead of the production host.
        if (Config.STAGING) {
            baseUrl = "https://daily.cloud.example/find/share/h5?_locale=%s";
        }
        shareUrl = baseUrl;
    }
}
