/*
 * Reacts to the status-changed broadcast by redrawing the storage screen of the fragment it was
 * built for.
 */
package com.miui.cloudservice.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.util.BrivaTorStorageHelper;

class BrivaTorStatusReceiver extends BroadcastReceiver {
    final StorageManageFragment fragment;

    BrivaTorStatusReceiver(StorageManageFragment storageManageFragment) {
        this.fragment = storageManageFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED".equals(intent.getAction())) {
            // A member status of true only redraws. Otherwise a non-empty warning first calls
            // BrivaTorStorageHelper.refresh and then redraws. With neither extra set, nothing
            // happens.
            if (intent.getBooleanExtra("extra_brivator_member_status", false)) {
                this.fragment.updateStorageInfo();
            } else if (!TextUtils.isEmpty(intent.getStringExtra("extra_brivator_status_info_warn"))) {
                BrivaTorStorageHelper.refresh(context);
                this.fragment.updateStorageInfo();
            }
        }
    }
}
