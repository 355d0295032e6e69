// Stand-in for the market SDK's update agent, MarketUpdateAgent. A check asks the store's server (the local
// cloud server, MarketEndpoints) for a release of this app newer than the installed one; starting
// the update opens the store's page for this app.
package com.market.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.market.sdk.utils.Logger;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarketUpdateAgent {
    private static final String UPDATE_URL = "https://market.example/api/v1/update";
    private static volatile UpdateListener listener;
    private static volatile boolean onlyWifi;

    // Whether checks run on Wi-Fi only
    public static void setWifiOnly(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    public static void setUpdateListener(UpdateListener updateListener) {
        listener = updateListener;
    }

    // Checks for an update and reports the result to the listener
    public static void checkUpdate(boolean abroad) {
        UpdateListener l = listener;
        if (l == null) {
            return;
        }
        Context context = com.market.sdk.b.ContextHolder.getContext();
        if (context == null) {
            l.onUpdateResult(3, null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("versionCode", String.valueOf(installedVersion(context)));
        JSONObject update;
        try {
            update = new JSONObject(SimpleRequest.getAsString(UPDATE_URL, params, null, true).getBody())
                    .optJSONObject("update");
        } catch (Exception e) {
            Logger.error("MarketUpdateAgent", "update check failed", e);
            l.onUpdateResult(3, null);
            return;
        }
        if (update == null) {
            l.onUpdateResult(1, null);
            return;
        }
        UpdateInfo info = new UpdateInfo();
        info.versionCode = update.optInt("versionCode");
        info.versionName = update.optString("versionName");
        info.updateLog = update.optString("updateLog");
        l.onUpdateResult(0, info);
    }

    // Starts the update through the store
    public static void startUpdate() {
        Context context = com.market.sdk.b.ContextHolder.getContext();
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
