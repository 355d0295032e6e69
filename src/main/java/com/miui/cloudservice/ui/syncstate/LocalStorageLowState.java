/*
 * A sync button state built from the local-storage-low strings, with the risk background and
 * Phase.ERROR, so the base class shows the error animation.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;

import com.miui.cloudservice.R;

import miui.os.Build;

public class LocalStorageLowState extends SyncButtonState {

    @Override
    public String getTitle(Context context) {
        // Build.IS_TABLET picks the pad variant of the title.
        return context.getString(Build.IS_TABLET
                ? R.string.brivator_manual_local_storage_low_title_pad
                : R.string.brivator_manual_local_storage_low_title);
    }

    @Override
    public String getSummary(Context context) {
        // The summary also has a pad variant, but getButtonText below uses one string on every
        // device.
        return context.getString(Build.IS_TABLET
                ? R.string.brivator_manual_local_storage_low_summary_pad
                : R.string.brivator_manual_local_storage_low_summary);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_local_storage_low_button_text);
    }

    @Override
    protected Phase getState() {
        return Phase.ERROR;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_manual_btn_risk;
    }
}
