/*
 * A sync button state for paused syncing, with a fixed title, a resume button, the risk background
 * and Phase.ERROR; its summary is a plural string built from the count passed in.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;
import android.content.res.Resources;

import com.miui.cloudservice.R;

public class SyncPausedState extends SyncButtonState {

    /**
     * Ignored by equals, which compares only classes, so instances with different counts are still
     * equal.
     */
    private int count;

    public SyncPausedState(int count) {
        this.count = count;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manual_pausing);
    }

    @Override
    public String getSummary(Context context) {
        Resources resources = context.getResources();
        // The count is used twice: once to choose the plural form and once as the format argument,
        // so 1 and 3 select different forms, each showing its own number.
        return resources.getQuantityString(R.plurals.brivator_manual_pause_and_resume, count, count);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_sync_resume);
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
