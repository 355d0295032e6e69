package utils;

import android.accounts.Account;
import android.content.Context;

import miui.cloud.util.MiCloudSyncUtils;
import miui.cloud.util.SyncStateChangedHelper;

/**
 * Tells the sync settings that a switch was changed outside the settings pages: the change log
 * records who changed it, and the SIM-bound switch follows it as when the settings change it with
 * no SIM chosen.
 */
public class SyncSwitchNotifier {

    public static void notifySwitchChanged(Context context, Account account, String authority, boolean open, String source) {
        SyncStateChangedHelper.setBrivaTorSync(context, account, authority, source, open);
        MiCloudSyncUtils.setAutoSyncForSim(context.getContentResolver(), 0, account, authority, open);
    }
}
