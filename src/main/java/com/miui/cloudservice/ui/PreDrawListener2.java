/*
 * A one-shot pre-draw hook: just before the banner is first drawn, it posts a `TimeoutRunnable` to
 * the main fragment's handler and then unregisters itself.
 */
package com.miui.cloudservice.ui;

import android.view.ViewTreeObserver;

class PreDrawListener2 implements ViewTreeObserver.OnPreDrawListener {
   final BrivaTorMainFragment owner;

   PreDrawListener2(BrivaTorMainFragment owner) {
      this.owner = owner;
   }

   @Override
   public boolean onPreDraw() {
      // Posting rather than running inline defers the work until after the current draw pass.
      this.owner.handler.post(new TimeoutRunnable(this));
      // Removing itself keeps the runnable from being posted again on every later frame. Returning
      // true lets this frame draw.
      this.owner.bannerView.getViewTreeObserver().removeOnPreDrawListener(this);
      return true;
   }
}
