/*
 * Adds a source query parameter to VIP page URLs, either in an activity's launch intent or on a
 * given string, taking the value from StatHelper's current entry source.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.cloudservice.stat.StatHelper;

import java.util.regex.Pattern;

public class HybridUrlWrapper {

    public static void wrapActivityIntentIfVipUrl(Activity activity) {
        Intent intent = activity.getIntent();
        String url = intent.getStringExtra("com.miui.sdk.hybrid.extra.URL");
        String source = StatHelper.getCurrentPageEnterSource(activity);
        if (isVipUrl(url)) {
            url = appendSourceParamIfNotExist(url, source);
            intent.putExtra("com.miui.sdk.hybrid.extra.URL", url);
            activity.setIntent(intent);
        }
    }

    public static String warpSourceIfVipUrl(Activity activity, String url) {
        if (isVipUrl(url)) {
            String source = StatHelper.getCurrentPageEnterSource(activity);
            url = appendSourceParamIfNotExist(url, source);
        }
        return url;
    }

    private static boolean isVipUrl(String url) {
        // Pattern.matches must match the whole string, hence the leading and trailing wildcards;
        // null or empty URLs are never VIP.
        return !TextUtils.isEmpty(url) && Pattern.matches(".*i\\.vendor\\.example/vip.*", url);
    }

    private static String appendSourceParamIfNotExist(String url, String source) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(source)) {
            source = "micloudapp";
        }
        String originSource = uri.getQueryParameter("source");
        // An existing source parameter is kept, e.g. a URL with source=home stays as is. Otherwise
        // source is appended, falling back to micloudapp when no entry source is known.
        if (TextUtils.isEmpty(originSource)) {
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("source", source);
            uri = builder.build();
            url = uri.toString();
        }
        return url;
    }
}
