/*
 * The base type for the sync button's states. Subclasses supply a title, summary, button text,
 * background and a Phase, and the final getIconResId maps that Phase to an animation drawable.
 * Visibility and text color have defaults that subclasses may override, and equality depends only
 * on the concrete class.
 */
package com.miui.cloudservice.ui.syncstate;

import android.content.Context;
import android.view.View;

import com.miui.cloudservice.R;

public abstract class SyncButtonState {

    /**
     * Only getIconResId reads the phase; it has no other effect on the button.
     */
    protected enum Phase {
        SYNCING,
        SUCCESS,
        ERROR

    }

    public abstract String getTitle(Context context);

    public abstract String getSummary(Context context);

    public abstract String getButtonText(Context context);

    protected abstract Phase getState();

    public int getButtonVisibility() {
        return View.VISIBLE;
    }

    public abstract int getBackgroundResId();

    public int getTextColorResId() {
        return R.color.text_color_sync_button_white_DayNight;
    }

    public final int getIconResId() {
        switch (getState()) {
            case SUCCESS:
                return R.drawable.anim_manual_sync_success;
            case SYNCING:
                return R.drawable.anim_manual_sync_syncing;
            case ERROR:
            // Any phase without its own case falls back to the error animation.
            default:
                return R.drawable.anim_manual_sync_error;
        }
    }

    /**
     * Two instances of the same subclass are equal whatever their fields hold, so
     * SyncPausedState(1) equals SyncPausedState(5).
     */
    @Override
    public boolean equals(Object other) {
        return other != null && getClass().equals(other.getClass());
    }
}
