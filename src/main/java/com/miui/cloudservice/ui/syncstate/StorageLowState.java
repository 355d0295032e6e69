/*
 * A sync button state built from the cloud-storage-low strings, with Phase.ERROR for the error
 * icon but the normal background rather than the risk one.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;

import com.miui.cloudservice.R;

public class StorageLowState extends SyncButtonState {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manual_cloud_storage_low_title);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.brivator_manual_cloud_storage_low_summary);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_cloud_storage_low_button_text);
    }

    @Override
    protected Phase getState() {
        return Phase.ERROR;
    }

    @Override
    public int getBackgroundResId() {
        // Unlike StorageFullState, it keeps the normal background even though the phase is ERROR.
        return R.drawable.bg_manual_btn_normal;
    }
}
