package com.miui.cloudservice.ui;

import android.view.ViewTreeObserver;

/**
 * Runs only for the first pre-draw, because it removes itself.
 */
class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final BrivaTorMainFragment fragment;

    PreDrawListener(BrivaTorMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        fragment.dismissPrivacyUpdateDialog.post(new PreDrawRunnable(this));
        fragment.cancelUserInfoCheck.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning true lets this frame draw.
        return true;
    }
}
