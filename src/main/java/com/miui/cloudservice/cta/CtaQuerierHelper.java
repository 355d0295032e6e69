/*
 * Asks a content provider for the CTA state over its call interface and builds a VIEW intent aimed
 * at one package. The intent is returned only when some activity in that package resolves it.
 */
package com.miui.cloudservice.cta;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import miui.cloud.common.XLogger;

public class CtaQuerierHelper {
    // Treats the state as accepted whenever the provider or its answer is unavailable.
    public static boolean queryCtaState(Context context, Uri uri) {
        ContentProviderClient client = null;
        try {
            // An unstable client keeps the caller from being killed if the provider's process
            // dies.
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                XLogger.loge("CTAQuerierHelper", "client not found");
                return true;
            }
            Bundle result = client.call("getCTAState", null, null);
            if (result == null) {
                XLogger.loge("CTAQuerierHelper", "bundle is null");
                return true;
            }
            // A bundle without "is_accept" also counts as accepted.
            return result.getBoolean("is_accept", true);
        } catch (RemoteException | SecurityException e) {
            XLogger.loge("CTAQuerierHelper", e);
            return true;
        } finally {
            // Runs on every path once a client exists, including the early returns.
            if (client != null) {
                client.release();
            }
        }
    }

    public static Intent buildAppIntent(Context context, String packageName, String protocol) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setPackage(packageName);
        intent.setData(Uri.parse(protocol));
        // No match in the package yields null, so callers must check before starting it.
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return null;
        }
        return intent;
    }
}
