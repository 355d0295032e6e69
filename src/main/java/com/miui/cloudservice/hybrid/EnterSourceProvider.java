/*
 * Tags member-page URLs with a "source" query parameter recording where the user entered from.
 * addSourceToIntent rewrites the URL extra of the activity's own intent, while resolveSourceUrl
 * returns a tagged copy of a URL it is given. Both check CloudHelper.isVipUrl first, so other URLs
 * pass through untouched. Both then go through appendSourceParam and appendQueryParam, which never
 * overwrite a value that is already set.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.cloudservice.stat.ActivityReferrerHelper;
import com.miui.cloudservice.util.CloudHelper;

public class EnterSourceProvider {

    public static void addSourceToIntent(Activity activity) {
        Intent i = activity.getIntent();
        String url = i.getStringExtra("com.miui.sdk.hybrid.extra.URL");
        // The enter source is looked up before the URL check, even though it is used only when the
        // check passes.
        String enterSource = ActivityReferrerHelper.getEnterSource(activity);
        if(CloudHelper.isVipUrl(url)){
            i.putExtra("com.miui.sdk.hybrid.extra.URL", appendSourceParam(url, enterSource));
            activity.setIntent(i);
        }
    }

    public static String resolveSourceUrl(Activity activity, String url) {
        if(CloudHelper.isVipUrl(url)){
            return appendSourceParam(url, ActivityReferrerHelper.getEnterSource(activity));
        }
        return url;
    }

    public static String appendSourceParam(String url, String enterSource) {
        // A null or empty enter source falls back to "micloudapp", so the appended parameter is
        // never blank.
        return appendQueryParam(url, "source", TextUtils.isEmpty(enterSource) ? "micloudapp" : enterSource);
    }

    public static String appendQueryParam(String url, String name, String value) {
        Uri uri = Uri.parse(url);
        if(TextUtils.isEmpty(uri.getQueryParameter(name))){
            url = uri.buildUpon().appendQueryParameter(name, value).build().toString();
        }
        return url;
    }

}
