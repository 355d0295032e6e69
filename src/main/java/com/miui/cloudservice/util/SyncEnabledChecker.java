package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import app.telephony.DeviceIdProvider;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;

public class SyncEnabledChecker {

    /**
     * Check if any sim has sync enabled.
     *
     * @see #isSyncEnabledForSlot(Context, Account, String, int)
     */
    public static boolean isSyncEnabled(Context context, Account account, String authority) {
        int totalNum = DeviceIdProvider.getSimSlotCount();
        for (int i = 0; i < totalNum; i++) {
            if (isSyncEnabledForSlot(context, account, authority, i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if sim (by simSlot) has sync enabled.
     * Here enabled is defined as:
     * For content provider which need activation:
     * - sync is enabled on the SIM
     * - SIM is inserted
     * - SIM activation status matches
     *
     * For other content provider:
     * - automatically sync is enabled
     *
     * Authorities in the package whitelist also need an available key bag.
     */
    public static boolean isSyncEnabledForSlot(Context context, Account account, String authority, int simSlot) {
        boolean enabled;
        // Authorities that need activation ignore the account-wide auto-sync flag and use the
        // per-SIM setting, SIM presence and activation status.
        if (!AuthorityUtils.needsActivation(authority)) {
            enabled = ContentResolver.getSyncAutomatically(account, authority);
        } else {
            enabled = AuthorityUtils.isSyncEnabledOnSim(context, account, authority, simSlot) && DeviceUtils.isSimInserted(simSlot) && DeviceUtils.isSimActivated(simSlot);
        }

        // A whitelisted authority also needs an available key bag; this can only turn enabled off,
        // never on.
        if (PackageWhitelist.contains(authority)) {
            // A new key bag is created on every check.
            VelvaTorFactory.VelvaTor velvaTor = VelvaTorFactory.create(context, account);
            enabled = enabled && velvaTor.isAvailable();
        }

        return enabled;
    }
}
