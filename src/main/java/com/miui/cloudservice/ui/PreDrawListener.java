/*
 * One-shot pre-draw hook: on the first draw pass it posts preference setup to the fragment's
 * handler, unregisters itself, and returns true so that draw goes ahead.
 */
package com.miui.cloudservice.ui;

import android.view.ViewTreeObserver;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final BrivaTorMainFragment fragment;

    PreDrawListener(BrivaTorMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        fragment.handler.post(new PreDrawRunnable(this));
        fragment.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
