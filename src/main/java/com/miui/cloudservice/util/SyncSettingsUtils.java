/*
 * Turns on automatic sync for an account: enableSync and resetSync collect authorities through
 * ProviderFilters, then setAuthoritiesSync turns on master sync and each authority in turn. The
 * two differ only in that resetSync also applies SyncFilters.cloudControlFilter. setAuthoritySync
 * also turns on per-SIM sync on multi-SIM devices when find-device sync is supported and the
 * authority needs activation. A separate broadcast reports provision sync status to receivers that
 * hold a permission.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.sync.util.ProviderFilters;
import app.sync.util.FindDeviceSupport;
import app.telephony.DeviceIdProvider;
import com.miui.cloudservice.sharing.SyncFilters;
import miui.cloud.common.XLogger;
import miui.cloud.helper.BroadcastIntentHelper;
import miui.cloud.util.MiCloudSyncUtils;

public class SyncSettingsUtils {
    public static void setMasterSync(Context context, boolean sync, String reason) {
        ContentResolver.setMasterSyncAutomatically(sync);
    }

    public static void enableSync(Context context, Account account, String reason) {
        ProviderFilters providerFilters = new ProviderFilters(context, account);
        providerFilters.loadProviders();
        providerFilters.addFilter(ProviderFilters.DEFAULT_FILTER);
        providerFilters.addFilter(SyncFilters.installedFilter);
        setAuthoritiesSync(context, account, providerFilters.getAuthorities(), reason);
    }

    public static void setAuthoritySync(Context context, Account account, String authority, boolean isSync, String reason) {
        ContentResolver.setSyncAutomatically(account, authority, isSync);

        // Example: with find-device support, 2 SIMs and an authority that needs activation,
        // per-SIM sync is set for SIM indexes 0 and 1; with one SIM the loop is skipped.
        boolean isDataSyncFilter = AuthorityUtils.needsActivation(authority);
        boolean isFindDeviceSync = FindDeviceSupport.isSupported();
        int simCount = DeviceIdProvider.getSimCount();
        // Also enable the authority for every SIM on multi-SIM devices.
        if (isFindDeviceSync && simCount > 1 && isDataSyncFilter) {
            for (int i = 0; i < simCount; i++) {
                MiCloudSyncUtils.setAutoSyncForSim(context.getContentResolver(), i, account, authority, true);
            }
        }
    }

    public static void setAuthoritiesSync(Context context, Account account, List<String> authorities, String reason) {
        // An empty list returns before master sync is touched, so master sync keeps its current
        // setting.
        if (authorities.isEmpty()) {
            return;
        }

        // Master sync is turned on first, since per-authority automatic sync has no effect while
        // master sync is off.
        setMasterSync(context, true, reason);
        for (String authority : authorities) {
            setAuthoritySync(context, account, authority, true, reason);
        }
    }

    public static void resetSync(Context context, Account account, String reason) {
        ProviderFilters providerFilters = new ProviderFilters(context, account);
        providerFilters.loadProviders();
        providerFilters.addFilter(ProviderFilters.DEFAULT_FILTER);
        providerFilters.addFilter(SyncFilters.cloudControlFilter);
        providerFilters.addFilter(SyncFilters.installedFilter);
        setAuthoritiesSync(context, account, providerFilters.getAuthorities(), reason);
    }

    public static void notifyProvisionSyncStatusChanged(Context context, boolean sync) {
        XLogger.logd("notifyEnableSyncStatusChanged: status=" + sync);
        Intent intent = new Intent("com.miui.cloudservice.PROVISION_SYNC_STATUS_CHANGED");
        intent.putExtra("extra_provision_sync_status", sync);
        // Only receivers holding the provision permission get this broadcast, and
        // BroadcastIntentHelper wraps the intent so background receivers may get it.
        context.sendBroadcast(BroadcastIntentHelper.getBackgroundReceiverAllowedBroadcastIntent(intent),
            "com.miui.cloudservice.permission.PROVISION_ACCESS_SYNC_STATUS");
    }
}
