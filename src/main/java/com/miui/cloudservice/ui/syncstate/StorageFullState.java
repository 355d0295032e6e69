/*
 * A sync button state built from the cloud-storage-full strings, with the risk background and
 * Phase.ERROR, so the base class picks the error animation icon.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;

import com.miui.cloudservice.R;

public class StorageFullState extends SyncButtonState {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manual_cloud_storage_full_title);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.brivator_manual_cloud_storage_full_summary);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_cloud_storage_full_button_text);
    }

    @Override
    protected Phase getState() {
        // Returning ERROR is the only thing that decides the icon; the strings and background are
        // chosen independently.
        return Phase.ERROR;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_manual_btn_risk;
    }
}
