/*
 * Manual-sync state with the network-disconnect title and button text, the error animation and the
 * risk background, and no summary text.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;

import com.miui.cloudservice.R;

public class NoNetWorkStateUI extends AbsManualSyncStateUI {
    @Override
    protected AnimState getAnimState() {
        return AnimState.ERROR;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manual_network_disconnet_title);
    }

    @Override
    public String getSummary(Context context) {
        return "";
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_network_disconnet_button_text);
    }

    @Override
    public int getBtnBackgroundResId() {
        return R.drawable.bg_manual_btn_risk;
    }
}
