/*
 * Manual-sync state while syncing. It uses the SYNCING animation and an empty summary, with a
 * pause button on the safe background and black text.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;
import android.view.View;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;

public class SyncingStateUI extends AbsManualSyncStateUI {
    @Override
    protected AnimState getAnimState() {
        return AnimState.SYNCING;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manual_syncing);
    }

    @Override
    public String getSummary(Context context) {
        return "";
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_sync_pause);
    }

    @Override
    public int getButtonVisibility() {
        return CloudHelper.isMiuiUi() ? View.VISIBLE : View.GONE;
    }

    @Override
    public int getBtnBackgroundResId() {
        return R.drawable.bg_manual_btn_safe;
    }

    @Override
    public int getBtnTextColorResId() {
        return R.color.text_color_black;
    }
}
