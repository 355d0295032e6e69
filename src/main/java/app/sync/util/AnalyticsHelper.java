/*
 * Sends analytics events as broadcasts to a single receiving package. The public report methods
 * gather string parameters into a map, and sendStat turns that map into an intent through
 * buildStatIntent and broadcasts it. The activation report also records, at the moment of
 * reporting, whether automatic sync is off for every sync adapter of the device account's type.
 */
package app.sync.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import miui.accounts.ExtraAccountManager;

/**
 * Builds analytics events as broadcasts to the cloud service package's stat receiver; every event
 * carries an event id plus string parameters.
 */
public class AnalyticsHelper {
    private static Intent buildStatIntent(Context context, String eventId, HashMap<String, String> parameters) {
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_STAT");
        // A one-off stat (type 0) under the activate category, keyed by the event id; each
        // parameter travels as its own string extra.
        intent.putExtra("extra_stat_type", 0);
        intent.putExtra("extra_stat_category", "category_activate");
        intent.putExtra("extra_stat_key", eventId);
        // Parameter keys share the extras namespace with the three fixed stat extras, so a
        // parameter with the same key as one of them would overwrite it.
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            intent.putExtra(parameter.getKey(), parameter.getValue());
        }
        // Setting the package makes the broadcast reach only receivers in that package.
        intent.setPackage("com.miui.cloudservice");
        return intent;
    }

    private static void sendStat(Context context, String eventId, HashMap<String, String> parameters) {
        context.sendBroadcast(buildStatIntent(context, eventId, parameters));
    }

    /**
     * Delegates with an empty package name, which then gains an empty authority, so every
     * activation report carries the same five keys.
     */
    public static void reportActivate(Context context, String source, boolean result) {
        reportActivateWithPackage(context, source, result, "");
    }

    public static void reportActivateWithPackage(Context context, String source, boolean result, String packageName) {
        reportActivateResult(context, source, result, packageName, "");
    }

    public static void reportActivateResult(Context context, String source, boolean result, String packageName, String authority) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("event_key_brivator_activate_source", source);
        // This is computed on every call, so each report performs an account lookup and a sync
        // adapter query.
        parameters.put("event_key_brivator_activate_init", String.valueOf(isAllBrivaTorSyncOff(context)));
        parameters.put("event_key_brivator_activate_result", String.valueOf(result));
        parameters.put("event_key_brivator_activate_package_name", packageName);
        parameters.put("event_key_brivator_activate_authority", authority);
        sendStat(context, "event_id_brivator_activate_source", parameters);
    }

    public static void reportLoginEnable(Context context, boolean isSetupGuideEnable, boolean isActivateSuccess, boolean isFindDeviceEnable) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("event_key_brivator_setup_guide", String.valueOf(isSetupGuideEnable));
        parameters.put("event_key_brivator_sync_enable", String.valueOf(isActivateSuccess));
        parameters.put("event_key_brivator_find_device_enable", String.valueOf(isFindDeviceEnable));
        sendStat(context, "event_id_brivator_login_enable", parameters);
    }

    /**
     * Returns true when there is no account or no adapter of the matching account type has
     * automatic sync enabled. It returns false as soon as the first enabled adapter is found.
     */
    private static boolean isAllBrivaTorSyncOff(Context context) {
        Account brivaTorAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (null == brivaTorAccount) {
            Log.d("AnalyticsHelper", "account is null in isAllBrivaTorSyncOff()");
            return true;
        }
        SyncAdapterType syncAdapters[] = ContentResolver.getSyncAdapterTypes();
        for (SyncAdapterType type : syncAdapters) {
            // The account type is tested first, so sync settings are read only for authorities of
            // that type.
            if (type.accountType.equals("com.xiaomi") && ContentResolver.getSyncAutomatically(brivaTorAccount, type.authority)) {
                return false;
            }
        }
        return true;
    }
}
