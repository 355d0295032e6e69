/*
 * Manual-sync state after a successful sync. It is the only subclass using the SUCCESS animation,
 * with a success title and button text, an empty summary and the normal background.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;

import com.miui.cloudservice.R;

public class SyncSuccessStateUI extends AbsManualSyncStateUI {
    @Override
    protected AnimState getAnimState() {
        return AnimState.SUCCESS;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manaul_sync_success_title);
    }

    @Override
    public String getSummary(Context context) {
        return "";
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manaul_sync_success_button_text);
    }

    @Override
    public int getBtnBackgroundResId() {
        return R.drawable.bg_manual_btn_normal;
    }
}
