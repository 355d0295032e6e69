/*
 * Moves a content view up so the on-screen keyboard does not cover an anchor view. It compares the
 * IME's bottom inset with the space between the anchor's bottom edge and the screen bottom. For
 * example, with a 2400px screen and the anchor ending at 1800, there are 600px below it. A 900px
 * keyboard then overlaps by 300, and with a 72px offset the view moves to -372.
 */
package com.miui.cloudservice.keybox;

import util.ScreenUtils;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

class TranslateRunnable implements Runnable {
    final View translateView;
    final View anchorView;
    final View rootView;
    final WindowInsetsCompat insets;
    final int offset;

    TranslateRunnable(final KeyBoxMainActivity activity, final View translateView, final View anchorView, final View rootView, final WindowInsetsCompat insets, final int offset) {
        this.translateView = translateView;
        this.anchorView = anchorView;
        this.rootView = rootView;
        this.insets = insets;
        this.offset = offset;
    }

    @Override
    public void run() {
        // The translation is reset before measuring, so the anchor's position is read without any
        // earlier shift.
        this.translateView.setTranslationY(0.0f);
        final int[] location = new int[2];
        this.anchorView.getLocationOnScreen(location);
        final int anchorBottom = location[1] + this.anchorView.getHeight();
        final int spaceBelow = ScreenUtils.getScreenHeight(this.rootView.getContext()) - anchorBottom;
        // how far the keyboard reaches above the bottom of the anchor view
        final int overlap = this.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - spaceBelow;
        // With the keyboard hidden, or not reaching the anchor, the view stays at translation 0.
        if (this.insets.isVisible(WindowInsetsCompat.Type.ime())) {
            if (overlap > 0) {
                this.translateView.setTranslationY((float)(-(overlap + this.offset)));
            }
        } else {
            this.translateView.setTranslationY(0.0f);
        }
    }
}
