/*
 * Decides whether to offer a sync-data merge confirmation for a content authority and builds that
 * dialog. A static map keyed by authority holds one config per supported data type, at present
 * only contacts, tied to the package com.miui.micloudsync. needShowAlertSyncDataMergeDialog needs
 * both a config and the owning package's support_data_merge_authorities array to list the
 * authority. buildAlertSyncDataMergeDialog throws for any authority without a config.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.ArrayMap;

import com.miui.cloudservice.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.cloud.common.XLogger;
import miuix.appcompat.app.AlertDialog;

/**
 * Utilities for alert sync data merge logic.
 */
public class UnmergeDialogHelper {
    /**
     * Filled once in the static block and only read afterwards; get returns null for an authority
     * without a config.
     */
    private static final ArrayMap<String, MergeConfig> mergeConfigs = new ArrayMap<>();


    static {
        List<MergeConfig> configs = new ArrayList<>();
        // Adding a config to this list is what registers another authority for both methods.
        configs.add(MergeConfig.createContactsConfig());

        for (MergeConfig config : configs) {
            mergeConfigs.put(config.authority, config);
        }
    }

    public static boolean needShowAlertSyncDataMergeDialog(Context context, String authority) {
        MergeConfig config = mergeConfigs.get(authority);
        if (config == null) {
            XLogger.logi("AlertSyncDataMergeUtils", "authority " + authority + ", does not support sync merge logic");
            return false;
        }

        Context remoteContext;
        try {
            // Flags 0 gives a context for reading the other package's resources; if that package
            // is not installed, no dialog is offered.
            remoteContext = context.createPackageContext(config.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            XLogger.loge("AlertSyncDataMergeUtils", e);
            return false;
        }
        String[] authorities = ResourceUtils.getStringArrayByName(remoteContext, "support_data_merge_authorities");
        // Exact string match; for example "com.android.contacts" passes only if the remote array
        // holds that same string.
        return Arrays.asList(authorities).contains(authority);
    }

    public static AlertDialog buildAlertSyncDataMergeDialog(Context context, String authority, DialogInterface.OnClickListener listener) {
        MergeConfig config = mergeConfigs.get(authority);
        if (config == null) {
            // Checks only that a config exists, not the remote package's support list.
            throw new IllegalStateException("invoke needShowAlertSyncDataMergeDialog first");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_sync_data_merge_dialog_title);
        builder.setMessage(config.messageResId);
        // Cancel just dismisses; the listener runs only on confirm.
        builder.setNegativeButton(R.string.alert_sync_merge_dialog_cancel, null);
        builder.setPositiveButton(R.string.alert_sync_merge_dialog_confirm, listener);
        return builder.create();
    }

    private static class MergeConfig {
        public final String authority;

        public final String packageName;

        public final int messageResId;

        private MergeConfig(String authority, String packageName, int messageResId) {
            this.authority = authority;
            this.packageName = packageName;
            this.messageResId = messageResId;
        }

        public static MergeConfig createContactsConfig() {
            // The authority here is the map key, and the package is the one whose resources decide
            // support.
            return new MergeConfig("com.android.contacts", "com.miui.micloudsync", R.string.contact_alert_sync_data_merge_dialog_msg);
        }
    }
}
