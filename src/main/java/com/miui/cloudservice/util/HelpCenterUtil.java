/*
 * Opens and resolves help pages by topic. The two open methods start WXEntryActivity with a
 * custom-scheme URI whose type query names the topic. getHelpUrl maps a topic to a locale-specific
 * web guide address and records a statistics event for it. Locale tags come from the first
 * configured locale, with underscores turned into hyphens.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import java.util.Locale;

import miui.cloud.common.XLogger;

public class HelpCenterUtil {

    private static final String TYPE_WELCOME = "welcome";
    private static final String TYPE_FINDDEVICE = "finddevice";
    private static final String TYPE_BACKUP = "backup";

    private static final String BRIVATOR_PAGE_HELP = "com.miui.cloudservice";

    public static void openFindDeviceHelp(Context context){
        Intent intent = new Intent(context, WXEntryActivity.class);
        // The host is the package constant and type selects the topic, which is type=finddevice
        // here.
        Uri uri = Uri.parse(String.format("brivator://%s/helpcenter?type=%s", BRIVATOR_PAGE_HELP, TYPE_FINDDEVICE));
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void openWelcomeHelp(Context context){
        Intent intent = new Intent(context, WXEntryActivity.class);
        Uri uri = Uri.parse(String.format("brivator://%s/helpcenter?type=%s", BRIVATOR_PAGE_HELP, TYPE_WELCOME));
        intent.setData(uri);
        context.startActivity(intent);
    }

    private static String currentLocaleTag(Context context) {
        // LocaleList.get returns null for an empty list, which is why the JVM default locale is
        // the fallback.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Example: zh_CN becomes zh-CN for use in the guide path.
        return locale.toString().replace('_', '-');
    }

    public static String getHelpUrl(Context context, String type) {
        String helpUrl;
        // Matching is case-insensitive, so Backup selects the backup guide; type must not be null.
        // Each known topic records its event before its URL is built.
        switch (type.toLowerCase()) {
            case TYPE_WELCOME:
                StatReporter.recordEvent("category_help_and_feedback", "phone_help");
                helpUrl = String.format("https://i.mi.com/guide/%s/welcome", currentLocaleTag(context));
                break;
            case TYPE_BACKUP:
                StatReporter.recordEvent("category_help_and_feedback", "backup_help");
                helpUrl = String.format("https://i.mi.com/guide/%s/backup/overview", currentLocaleTag(context));
                break;
            case TYPE_FINDDEVICE:
                StatReporter.recordEvent("category_help_and_feedback", "find_help");
                helpUrl = String.format("https://i.mi.com/guide/%s/find/overview", currentLocaleTag(context));
                break;
            // Unknown topics return null, so callers must check the result.
            default:
                XLogger.warn("HelpCenterUtil", "Get empty url result because of unknown type");
                helpUrl = null;
        }
        return helpUrl;
    }
}
