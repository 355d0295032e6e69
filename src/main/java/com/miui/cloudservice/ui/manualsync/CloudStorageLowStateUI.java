/*
 * Manual-sync state built from the cloud-storage-low strings, drawn with the error animation but
 * with the normal button background instead of the risk one.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;

import com.miui.cloudservice.R;

public class CloudStorageLowStateUI extends AbsManualSyncStateUI {
    @Override
    protected AnimState getAnimState() {
        return AnimState.ERROR;
    }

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
    public int getBtnBackgroundResId() {
        return R.drawable.bg_manual_btn_normal;
    }
}
