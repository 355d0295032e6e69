/*
 * Routes broadcasts by action to the fragment passed at construction. A status-info change
 * refreshes quota when the member flag is set, or refreshes the storage helper and then quota when
 * a non-empty warning string arrives; otherwise it does nothing. Banner, find-device-completed and
 * backup-update actions each trigger one fragment reload, and any other action is ignored.
 */
package com.miui.cloudservice.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.util.BrivaTorStorageHelper;

import miui.cloud.content.MiuiIntent;

/**
 * Refreshes quota on status changes, banners on banner broadcasts, and the find device and backup
 * rows on their broadcasts.
 */
class BrivatorStatusReceiver extends BroadcastReceiver {

    final BrivaTorMainFragment fragment;

    BrivatorStatusReceiver(BrivaTorMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED".equals(action)) {
            // An absent extra reads as false, so such intents fall through to the warning check.
            if (intent.getBooleanExtra("extra_brivator_member_status", false)) {
                fragment.refreshQuota();
            } else if (!TextUtils.isEmpty(intent.getStringExtra("extra_brivator_status_info_warn"))) {
                BrivaTorStorageHelper.refresh(context);
                fragment.refreshQuota();
            }
        } else if("action_cloud_banner".equals(action)) {
            Log.v("BrivaTorNewMainFragment", "Broadcast receiver available banner, ready to refresh.");
            fragment.refreshBanners();
        } else if (MiuiIntent.get_ACTION_ENABLE_FIND_DEVICE_COMPLETED().equals(action)) {
            fragment.loadFindDeviceStatus();
        } else if ("com.miui.cloudbackup.action.update".equals(action)) {
            fragment.loadAutoSyncStatus();
        }

    }
}
