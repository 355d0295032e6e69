/*
 * A sync button state with the normal-sync title and summary, the sync-all button text and the
 * normal background. Its phase is ERROR, so the base class shows the error animation.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;

import com.miui.cloudservice.R;

public class SyncNormalState extends SyncButtonState {

    @Override
    public String getTitle(Context context) {
        // getResources().getString gives the same result as Context.getString used by the other
        // states.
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
    protected Phase getState() {
        return Phase.ERROR;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_manual_btn_normal;
    }
}
