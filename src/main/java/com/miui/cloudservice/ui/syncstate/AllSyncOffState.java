/*
 * A sync button state built from the all-sync-off title, summary and button strings, with the risk
 * background and Phase.ERROR, which makes SyncButtonState.getIconResId pick the error animation.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;

import com.miui.cloudservice.R;

/**
 * It returns the same strings and styling as SyncOffState, but SyncButtonState.equals compares
 * classes, so the two never compare equal.
 */
public class AllSyncOffState extends SyncButtonState {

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
