/*
 * A sync button state built from the same all-sync-off strings and risk background as
 * AllSyncOffState, with Phase.ERROR for the error icon, yet never equal to it because equality
 * compares classes.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;

import com.miui.cloudservice.R;

public class SyncOffState extends SyncButtonState {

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
    protected Phase getState() {
        return Phase.ERROR;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_manual_btn_risk;
    }
}
