/*
 * Maps each SNS type to a lowercase name and reaches outside apps through explicit intents. That
 * name is sent to the account app's bind page and also keys the site's access token. The site's
 * client is checked by package and receives shares through ACTION_SEND. Each launch catches
 * ActivityNotFoundException and only logs it, so callers get no sign that nothing opened.
 */
package com.xiaomi.snslib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * The SNS sites' names, their clients and the account app's page that binds a site to the account
 * (the account app keeps each site's access token under its name).
 */
class SNSUtil {
    private static final String TAG = "SNSUtil";
    private static final String ACCOUNT_PACKAGE = "com.xiaomi.account";

    static String convertTypeToString(ShareToSNS.SNSType type) {
        // Locale.US keeps the lowercasing the same under every device locale, so a constant named
        // FOO_BAR always yields foo_bar.
        return type.name().toLowerCase(Locale.US);
    }

    static String getSNSAccessTokenKey(ShareToSNS.SNSType type) {
        return convertTypeToString(type);
    }

    static String getClientPackage(ShareToSNS.SNSType type) {
        // Every type gets the same client package.
        return "com.sina.weibo";
    }

    static boolean isSNSClientInstalled(Context context, ShareToSNS.SNSType type) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // becomes the false answer.
            context.getPackageManager().getPackageInfo(getClientPackage(type), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static void bindSNS(Activity activity, ShareToSNS.SNSType type) {
        navigateToBindPage(activity, type);
    }

    static void navigateToBindPage(Context context, ShareToSNS.SNSType type) {
        Intent intent = new Intent("com.xiaomi.account.action.BIND_SNS").setPackage(ACCOUNT_PACKAGE);
        intent.putExtra("sns_type", convertTypeToString(type));
        // NEW_TASK lets a context that is not an Activity start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no page to bind " + type, e);
        }
    }

    /**
     * Hands the text, and the picture when there is one, to the site's client.
     */
    static void shareMessageBySnsClient(Activity activity, String content, String image, ShareToSNS.SNSType type) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(getClientPackage(type));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // isEmpty covers both null and an empty path. With a path, the intent carries a file Uri
        // and an image type; otherwise it is plain text.
        if (!TextUtils.isEmpty(image)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
        } else {
            intent.setType("text/plain");
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no client of " + type, e);
        }
    }
}
