/*
 * Manual-sync state built from the all-sync-off title, summary and button strings, with the error
 * animation, the risk button background, and the inherited visible button and white text.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;

import com.miui.cloudservice.R;

public class AllSyncOffStateUI extends AbsManualSyncStateUI {
    @Override
    protected AnimState getAnimState() {
        return AnimState.ERROR;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manual_all_sync_off_title);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.brivator_manual_all_sync_off_summary);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_all_sync_off_button_text);
    }

    @Override
    public int getBtnBackgroundResId() {
        return R.drawable.bg_manual_btn_risk;
    }
}
