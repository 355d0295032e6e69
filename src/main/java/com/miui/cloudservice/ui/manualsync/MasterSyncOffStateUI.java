/*
 * Manual-sync state whose title, summary, button text, animation and background all match
 * AllSyncOffStateUI.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;

import com.miui.cloudservice.R;

public class MasterSyncOffStateUI extends AbsManualSyncStateUI {
    /**
     * Because equals compares concrete classes, this state stays distinct from AllSyncOffStateUI
     * even though every value it returns is the same.
     */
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
