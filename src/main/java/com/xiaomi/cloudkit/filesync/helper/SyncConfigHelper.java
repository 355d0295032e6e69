/*
 * Reads and writes sync flags kept in the "sync_meta" preference set, fetched through
 * AccountSafeSharedPreferences on every call, so this class holds no state. NetworkManager clears
 * the require-network flag once connectivity returns.
 */
package com.xiaomi.cloudkit.filesync.helper;

import android.content.Context;

import com.xiaomi.cloudkit.filesync.utils.AccountSafeSharedPreferences;
import com.xiaomi.cloudkit.filesync.utils.ISharedPreferences;

public class SyncConfigHelper {

    private static ISharedPreferences getPreferences(Context context) {
        return AccountSafeSharedPreferences.get(context, "sync_meta");
    }

    public static void setRequireNetworkForSync(Context context, boolean require) {
        getPreferences(context).putBoolean("require_network_for_sync", require);
    }

    public static boolean getRequireNetworkForSync(Context context) {
        // Returns false when the flag was never written.
        return getPreferences(context).getBoolean("require_network_for_sync", false);
    }

    public static boolean getTransferWithFreeNetwork(Context context) {
        return getPreferences(context).getBoolean("transfer_with_free_network", false);
    }

}
