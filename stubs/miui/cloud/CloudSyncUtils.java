// Stand-in for the maker's cloud sync utilities (authorities of the account, per-SIM switches, change log, pull watermarks).
package miui.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import miui.cloud.common.XLogger;
import miui.cloud.sync.data.SyncSettingState;
import miui.cloud.util.MiCloudSyncUtils;
import miui.cloud.util.SyncStateChangedHelper;
import miui.telephony.CloudTelephonyManager;

public class CloudSyncUtils {

    /** The visible sync adapters' authorities for the account's type. */
    public static List<String> getAllAuthorities(Account account) {
        return getAllAuthorities(account, new String[0]);
    }

    public static List<String> getAllAuthorities(Account account, String[] excluded) {
        List<String> skip = Arrays.asList(excluded == null ? new String[0] : excluded);
        List<String> authorities = new ArrayList<>();
        if (account == null) {
            return authorities;
        }
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if (type.isUserVisible() && TextUtils.equals(account.type, type.accountType)
                    && !skip.contains(type.authority) && !authorities.contains(type.authority)) {
                authorities.add(type.authority);
            }
        }
        return authorities;
    }

    /** Turns on automatic sync of every authority of the account (source names the caller for the log). */
    public static void enableCloudService(Context context, Account account, String source) {
        XLogger.logi("enable cloud service", source);
        for (String authority : getAllAuthorities(account)) {
            ContentResolver.setSyncAutomatically(account, authority, true);
        }
    }

    public static boolean getAutoSyncForSim(ContentResolver resolver, int simIndex, Account account, String authority) {
        return MiCloudSyncUtils.getAutoSyncForSim(resolver, simIndex, account, authority);
    }

    /** A SIM-bound authority syncs on a SIM only when the account switch and that SIM's switch are on. */
    public static boolean getSyncEnabledWithActivation(Context context, Account account, String authority, int simIndex) {
        boolean enabled = ContentResolver.getSyncAutomatically(account, authority);
        if (!MiCloudSyncUtils.needActivate(authority)) {
            return enabled;
        }
        return enabled && getAutoSyncForSim(context.getContentResolver(), simIndex, account, authority);
    }

    /** The SIM the single sync switch of an authority stands for: slot 0 for a SIM-bound authority on a one-SIM phone, else none (-1). */
    public static int getSyncPrefDefaultSimIndex(Context context, String authority) {
        return MiCloudSyncUtils.needActivate(authority) && CloudTelephonyManager.getMultiSimCount() == 1 ? 0 : -1;
    }

    public static boolean isFindDeviceEnabled(Context context, Account account) {
        return account != null
                && "true".equals(AccountManager.get(context).getUserData(account, "extra_find_device_enabled"));
    }

    public static void analyseActivateSource(Context context, String event, boolean activated, String sourcePackage) {
        XLogger.logi("activate source", event, activated, sourcePackage);
    }

    public static HashMap<String, SyncSettingState> getCurrentSyncSettingState(Context context) {
        return SyncStateChangedHelper.getCurrentSyncSettingState(context);
    }

    public static void clearAllSyncChangedLog(Context context) {
        SyncStateChangedHelper.clearAllSyncChangedLog(context);
    }

    // Pull watermarks. The maker's push service compares the server's watermark of a sync name
    // with the local one it stores here; no push service runs beside this stand-in, so every sync
    // pulls, and a pull stores the watermark it reached.

    private static SharedPreferences watermarks(Context context) {
        return context.getApplicationContext().getSharedPreferences("sync_watermarks", Context.MODE_PRIVATE);
    }

    public static boolean shouldPullFromServer(Context context, String name, long bindId, int simIndex) {
        return true;
    }

    public static void clearShouldPullAndUpdateLocalWatermark(Context context, long watermark, String name, long bindId, int simIndex) {
        watermarks(context).edit().putLong(name + ":" + bindId + ":" + simIndex, watermark).apply();
    }
}
