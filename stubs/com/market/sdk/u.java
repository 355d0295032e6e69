// Stand-in for the market SDK's update agent (obfuscated). The app store is the host's: it knows of
// no newer version unless a test's own call (setAvailableUpdate) gives one, so a check reports
// "no update"; starting the update opens the store's page for this app.
package com.market.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.market.sdk.utils.Logger;

public class u {
    private static volatile v listener;
    private static volatile boolean onlyWifi;
    private static volatile UpdateInfo availableUpdate;

    public static void setAvailableUpdate(UpdateInfo info) {
        availableUpdate = info;
    }

    // Whether checks run on Wi-Fi only
    public static void b(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    public static void a(v updateListener) {
        listener = updateListener;
    }

    // Checks for an update and reports the result to the listener
    public static void c(boolean abroad) {
        v l = listener;
        if (l == null) {
            return;
        }
        Context context = com.market.sdk.b.a_2.b();
        if (context == null) {
            l.a(3, null);
            return;
        }
        UpdateInfo info = availableUpdate;
        if (info != null && info.versionCode > installedVersion(context)) {
            l.a(0, info);
        } else {
            l.a(1, null);
        }
    }

    // Starts the update through the store
    public static void f() {
        Context context = com.market.sdk.b.a_2.b();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("MarketUpdateAgent", "no app store", e);
        }
    }

    private static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
