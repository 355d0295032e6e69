/*
 * Base for the manual-sync screen states. Each subclass supplies a title, summary, button text and
 * button background. The base maps the subclass's AnimState to an animation drawable and gives
 * defaults of a visible button with white text.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;
import android.view.View;

import com.miui.cloudservice.R;

public abstract class AbsManualSyncStateUI {

    protected abstract AnimState getAnimState();

    /**
     * This method is final, so subclasses only choose a state; ERROR and any unmatched value share
     * the error animation.
     */
    public final int getAnimationResId() {
        switch (getAnimState()) {
            case SYNCING:
                return R.drawable.anim_manual_sync_syncing;
            case SUCCESS:
                return R.drawable.anim_manual_sync_success;
            case ERROR:
            default:
                return R.drawable.anim_manual_sync_error;
        }
    }

    public abstract String getTitle(Context context);
    public abstract String getSummary(Context context);
    public abstract String getButtonText(Context context);

    public int getButtonVisibility() {
        return View.VISIBLE;
    }

    public abstract int getBtnBackgroundResId();

    public int getBtnTextColorResId() {
        return R.color.text_color_white;
    }

    protected enum AnimState {
        SYNCING, SUCCESS, ERROR
    }

    /**
     * Equality compares concrete classes only, so new PausingStateUI(5) equals new
     * PausingStateUI(10) and any two instances of one subclass compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return null!=o&&getClass().equals(o.getClass());
    }
}
