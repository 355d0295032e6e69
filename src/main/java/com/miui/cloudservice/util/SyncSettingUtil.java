/*
 * Switches on automatic sync for an account's authorities. The bulk methods load every authority
 * into an AuthoritiesModel, drop the filtered ones, and pass the rest to enableSyncForAuthorities.
 * That method turns on the device-wide master sync first and then each authority's flag.
 * SIM-related authorities also get a per-SIM flag on multi-SIM devices, and a separate method
 * broadcasts a change in provision sync status.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.model.AuthoritiesModel;

import java.util.List;

import miui.cloud.common.XLogger;
import miui.cloud.helper.BroadcastIntentHelper;
import miui.cloud.util.MiCloudSyncUtils;
import miui.cloud.util.SysHelper;
import miui.telephony.CloudTelephonyManager;

public class SyncSettingUtil {
    /**
     * The master flag is device-wide and not tied to any account.
     */
    public static void enableMasterSync(Context context, boolean autoSync, String from) {
        ContentResolver.setMasterSyncAutomatically(autoSync);
    }

    public static void enableAuthoritySync(Context context, Account account, String authority,
            boolean autoSync, String from) {
        ContentResolver.setSyncAutomatically(account, authority, autoSync);
        boolean simRelaterdAuthority = SimRelatedAuthorityUtil.isSimRelatedAuthority(authority);
        boolean hasTelephonyFeature = SysHelper.hasTelephonyFeature(context);
        int simCount = CloudTelephonyManager.getMultiSimCount();
        // Per-SIM flags are set only when all three hold: the device has telephony, there is more
        // than one SIM slot, and the authority is SIM-related. With two slots, for example, slots
        // 0 and 1 are both set.
        if (hasTelephonyFeature && simCount > 1 && simRelaterdAuthority) {
            for (int slotId = 0; slotId < simCount; slotId++) {
                MiCloudSyncUtils.setAutoSyncForSim(context.getContentResolver(), slotId, account, authority, true);
            }
        }
    }

    public static void enableSyncForAuthorities(Context context, Account account, List<String> listAuthorities, String from) {
        // Returning early on an empty list keeps master sync off when no authority would be
        // enabled.
        if (listAuthorities.isEmpty()) {
            return;
        }
        enableMasterSync(context, true, from);
        for (String authority : listAuthorities) {
            enableAuthoritySync(context, account, authority, true, from);
        }
    }

    public static void enableSyncForAll(Context context, Account account, String from) {
        AuthoritiesModel model = new AuthoritiesModel(context, account);
        model.getAllAuthorities();
        model.filterBy(AuthoritiesModel.UNAVAILABLE_AUTHORITIES_FILTER);
        enableSyncForAuthorities(context, account, model.toList(), from);
    }

    /**
     * Works like enableSyncForAll, but also drops the authorities that the cloud config keeps off
     * when an account logs in.
     */
    public static void enableSyncAllForAccountLoginCloudPolicy(Context context, Account account, String from) {
        AuthoritiesModel model = new AuthoritiesModel(context, account);
        model.getAllAuthorities();
        /* 过滤不可用的 authority*/
        model.filterBy(AuthoritiesModel.UNAVAILABLE_AUTHORITIES_FILTER);
        /* cloud config 设置了登录账号即关闭同步的 authority*/
        model.filterBy(AuthoritiesModel.CLOUD_CONFIG_ACCOUNT_LOGIN_SYNC_OFF_FILTER);
        enableSyncForAuthorities(context, account, model.toList(), from);
    }

    public static void notifyEnableSyncStatusChanged(Context context, boolean status) {
        XLogger.logd("notifyEnableSyncStatusChanged: status=" + status);
        Intent intent = new Intent("com.miui.cloudservice.PROVISION_SYNC_STATUS_CHANGED");
        intent.putExtra("extra_provision_sync_status", status);
        // The intent is wrapped so that background receivers can get it, and only holders of the
        // named permission receive it.
        context.sendBroadcast(BroadcastIntentHelper.getBackgroundReceiverAllowedBroadcastIntent(intent),
                "com.miui.cloudservice.permission.PROVISION_ACCESS_SYNC_STATUS");
    }
}
