/*
 * Manual-sync state with the sync-normal title and summary, and a sync-all button on the normal
 * background.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;

import com.miui.cloudservice.R;

public class NormalStateUI extends AbsManualSyncStateUI {
    @Override
    protected AnimState getAnimState() {
        return AnimState.ERROR;
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.sync_normal_title);
    }

    @Override
    public String getSummary(Context context) {
        return context.getResources().getString(R.string.sync_normal_summary);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_sync_all);
    }

    @Override
    public int getBtnBackgroundResId() {
        return R.drawable.bg_manual_btn_normal;
    }
}
