/*
 * A sync button state with the success title and button text, no summary, the normal background
 * and Phase.SUCCESS, which makes the base class pick the success animation.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;

import com.miui.cloudservice.R;

public class SyncSuccessState extends SyncButtonState {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manaul_sync_success_title);
    }

    @Override
    public String getSummary(Context context) {
        // Always empty rather than null.
        return "";
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manaul_sync_success_button_text);
    }

    @Override
    protected Phase getState() {
        return Phase.SUCCESS;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_manual_btn_normal;
    }
}
