/*
 * Decides which sync authorities are bound to SIM activation, and reads or writes their per-SIM
 * sync switches. setSyncEnabledOnSim keeps the account-wide switch on while either SIM slot still
 * wants sync, then stores the per-slot value. getAuthoritiesNeedingActivation applies the default
 * provider filters and keeps only the activation-bound authorities.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.sync.util.ProviderFilters;
import app.telephony.DeviceIdProvider;
import miui.cloud.CloudSyncUtils;
import miui.cloud.common.XLogger;
import miui.cloud.util.MiCloudSyncUtils;
import miui.cloud.util.SyncStateChangedHelper;

/**
 * Utilities for content provider authority functions.
 */
public class AuthorityUtils {

    public static boolean needsActivation(String authority) {
        return MiCloudSyncUtils.needActivate(authority);
    }

    /**
     * SIM-bound authorities keep a per-SIM switch beside the account's, so a change made without
     * the settings pages has to be passed on to it.
     */
    public static boolean needsSwitchNotify(String authority) {
        return needsActivation(authority);
    }

    public static boolean isSyncEnabledOnSim(Context context, Account account, String authority, int simSlot) {
        return CloudSyncUtils.getAutoSyncForSim(context.getContentResolver(), simSlot, account, authority);
    }

    public static void setSyncEnabledOnSim(Context context, Account account, String authority, int simSlot, boolean enabled, String xalOperation) {
        // peerOn stays false on single-slot devices and when the other slot has no SIM, so then
        // only the requested value counts.
        boolean peerOn = false;
        int totalNum = DeviceIdProvider.getSimSlotCount();
        if (totalNum != 1) {
            // Assumes slots 0 and 1: slot 0's peer is 1, and slot 1's peer is 0.
            int peerSimSlot = 1 - simSlot;
            if (DeviceUtils.isSimInserted(peerSimSlot)) {
                peerOn = isSyncEnabledOnSim(context, account, authority, peerSimSlot);
            }
        }

        XLogger.logd("peerOn=" + peerOn);

        // Turning slot 0 off while slot 1 has sync on gives false || true = true, so the
        // account-wide switch stays on for the other SIM.
        boolean syncEnabled = enabled || peerOn;
        SyncStateChangedHelper.setBrivaTorSync(context, account, authority, xalOperation, syncEnabled);

        // The per-slot switch takes the requested value whatever the peer holds.
        MiCloudSyncUtils.setAutoSyncForSim(context.getContentResolver(), simSlot, account, authority, enabled);
    }

    /**
     * Get all content provider authorities need activation.
     *
     * @return content provider authorities
     */
    public static List<String> getAuthoritiesNeedingActivation(Context context, Account account) {
        List<String> authorities = new ArrayList<>();
        ProviderFilters filters = new ProviderFilters(context, account);
        filters.applyDefaultFilters();
        // The result keeps the order returned by the filters, minus the authorities that need no
        // activation.
        for (String authority : filters.getAuthorities()) {
            if (AuthorityUtils.needsActivation(authority)) {
                authorities.add(authority);
            }
        }
        return authorities;
    }
}
