/*
 * Runs the setup that follows account activation: turns on sync for the given authorities, signals
 * that provisioning sync is on, reports an activation analytics event, then starts SIM activation
 * for each slot.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.activate.ActivateManager;

import java.util.List;

import app.sync.util.AnalyticsHelper;
import app.telephony.DeviceIdProvider;
import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

public class ActivationSyncSetup {
    public static void enableSyncAfterActivation(Context context, Account account, List<String> syncAuthorities, String firstEnableSyncAuthorities) {
        // The authority list and the first-enable authorities go only to SyncSettingsUtils; the
        // later steps take just the context.
        SyncSettingsUtils.setAuthoritiesSync(context, account, syncAuthorities, firstEnableSyncAuthorities);

        enableSyncSettings(context);
        reportAnalytics(context);
        activateSims(context);

    }

    private static void reportAnalytics(Context context) {
        XLogger.logd("InitialEnableSyncUtil", "analytics");
        AnalyticsHelper.reportActivateWithPackage(context, "event_value_brivator_activate_source_account", true, "com.android.provision");
    }

    private static void enableSyncSettings(Context context) {
        SyncSettingsUtils.notifyProvisionSyncStatusChanged(context, true);
    }

    private static void activateSims(Context context) {
        int from;
        // The same source value goes to every slot: 14 when find device was last reported open,
        // otherwise 6.
        if (FindDeviceStatusManagerProvider.isLastStatusOpen(context)) {
            XLogger.debug("InitialEnableSyncUtil", "find device is opened");
            from = 14;
        } else {
            from = 6;
        }

        ActivateManager activateManager = ActivateManager.get(context);
        // The slot count is read again on each pass, and with zero slots no activation starts.
        for (int position = 0; position < DeviceIdProvider.getSimSlotCount(); position++) {
            activateManager.startActivateSim(position, 2, null, null, from, false);
        }
    }
}
