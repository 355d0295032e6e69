// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.utils.CloudUtils: user agent, Wi-Fi check, the
// account's region (AccountManager user data "acc_user_region" of the com.xiaomi account) and the
// handling of a server's 5xx answer.
package com.xiaomi.micloudsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

public class CloudUtils {
    public static final int ACCOUNT_DOMESTIC = 0;
    public static final int ACCOUNT_INTERNATIONAL = 1;
    public static final int ACCOUNT_UNKNOWN = 2;

    public static String getUserAgent() {
        return Build.MANUFACTURER + "/" + Build.MODEL + "; Android/" + Build.VERSION.RELEASE
                + "; MiCloudSdk/" + MiCloudSdkBuild.CURRENT_VERSION;
    }

    public static boolean checkWifiAvailability(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 0 for an account of the mainland region, 1 for any other region, 2 when not known. */
    public static int isInternationalAccount(boolean useCache) {
        Context context = Request.getContext();
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(Request.ACCOUNT_TYPE);
        String region = accounts.length == 0 ? null : am.getUserData(accounts[0], "acc_user_region");
        if (region == null || region.isEmpty()) {
            return ACCOUNT_UNKNOWN;
        }
        return "CN".equalsIgnoreCase(region) ? ACCOUNT_DOMESTIC : ACCOUNT_INTERNATIONAL;
    }

    /** The server is busy: the request is given up and the wait it asked for is logged. */
    public static void handle5xx(Context context, CloudServerException e) {
        if (e.statusCode / 100 == 5) {
            Log.w("CloudUtils", "cloud server busy (" + e.statusCode + "), retry after " + e.retryTime + " s");
        }
    }
}
