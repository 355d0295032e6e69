/*
 * Manual-sync state built from the local-storage-low strings, with the error animation, the risk
 * button background and the inherited visible, white-text button.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;

import com.miui.cloudservice.R;

public class LocalStorageLowStateUI extends AbsManualSyncStateUI {
    @Override
    protected AnimState getAnimState() {
        return AnimState.ERROR;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manual_local_storage_low_title);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.brivator_manual_local_storage_low_summary);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_local_storage_low_button_text);
    }

    @Override
    public int getBtnBackgroundResId() {
        return R.drawable.bg_manual_btn_risk;
    }
}
