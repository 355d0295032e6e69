/*
 * Runnable posted on each insets change to lift a container above the on-screen keyboard. It
 * resets the translation, then measures how far the ime inset reaches past the bottom of the
 * target view. While the keyboard is visible and overlaps the target, it shifts the container up
 * by that overlap plus an extra margin.
 */
package com.miui.cloudservice.passkeeper.velvator;

import util.ScreenUtils;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

class InsetsTranslateRunnable implements Runnable {
    final View containerView;
    final View targetView;
    final View decorView;
    final WindowInsetsCompat insets;
    final int extraMarginPx;

    InsetsTranslateRunnable(
            PassKeeperVelvaTorInstallActivity activity,
            View containerView,
            View target,
            View decorView,
            WindowInsetsCompat insets,
            int extraMarginPx) {
        this.containerView = containerView;
        this.targetView = target;
        this.decorView = decorView;
        this.insets = insets;
        this.extraMarginPx = extraMarginPx;
    }

    @Override
    public void run() {
        // Resetting first means the target's screen position is measured without the previous
        // shift, so offsets do not pile up across runs.
        this.containerView.setTranslationY(0f);

        int[] location = new int[2];
        this.targetView.getLocationOnScreen(location);
        int bottom = location[1] + this.targetView.getHeight();
        int screenHeight =
                ScreenUtils.getScreenHeight(
                        this.decorView.getContext());
        // navBarHeight is the ime inset minus the space below the target. Example: screen 2400
        // with target bottom 1800 leaves 600 below, and an ime inset of 900 gives 300, so the
        // container moves up 300 plus the margin. A result of zero or less means no overlap.
        int navBarHeight =
                this.insets.getInsets(
                                WindowInsetsCompat.Type.ime()).bottom
                        - (screenHeight - bottom);

        if (this.insets.isVisible(
                WindowInsetsCompat.Type.ime())) {
            if (navBarHeight > 0) {
                this.containerView.setTranslationY(
                        -(navBarHeight + this.extraMarginPx));
            }
        } else {
            // When the keyboard is hidden the translation stays at 0, which undoes any earlier
            // lift.
            this.containerView.setTranslationY(0f);
        }
    }
}
