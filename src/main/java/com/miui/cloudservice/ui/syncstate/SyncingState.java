/*
 * A sync button state with the syncing title and a pause button, Phase.SYNCING for the syncing
 * animation, and the safe background. It overrides both base defaults: black text and conditional
 * visibility.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;
import android.view.View;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;

public class SyncingState extends SyncButtonState {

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
    protected Phase getState() {
        return Phase.SYNCING;
    }

    @Override
    public int getButtonVisibility() {
        // The button shows only when CloudHelper.isMiuiUi returns true; otherwise GONE removes it
        // from the layout entirely, taking no space.
        return CloudHelper.isMiuiUi() ? View.VISIBLE : View.GONE;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_manual_btn_safe;
    }

    @Override
    public int getTextColorResId() {
        // Black text, where the base default is white.
        return R.color.text_color_sync_button_black_DayNight;
    }
}
