/*
 * A sync button state with the network-disconnect title and button text, no summary, the risk
 * background and Phase.ERROR, so the error animation is shown.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;

import com.miui.cloudservice.R;

public class NetworkDisconnectState extends SyncButtonState {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manual_network_disconnet_title);
    }

    @Override
    public String getSummary(Context context) {
        // Always empty rather than null; this state has only a title and button text.
        return "";
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_network_disconnet_button_text);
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
