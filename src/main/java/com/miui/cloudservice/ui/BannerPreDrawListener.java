package com.miui.cloudservice.ui;

import android.view.ViewTreeObserver;

/**
 * One-shot pre-draw hook: posts an InitMainPageRunnable on the first frame, then unregisters itself.
 */
class BannerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   final BrivaTorMainFragment owner;

   BannerPreDrawListener(BrivaTorMainFragment owner) {
      this.owner = owner;
   }

   @Override
   public boolean onPreDraw() {
      this.owner.handler.post(new InitMainPageRunnable(this));
      // Removing the listener keeps later frames from posting the runnable again.
      this.owner.bannerView.getViewTreeObserver().removeOnPreDrawListener(this);
      // Returning true lets the current frame draw.
      return true;
   }
}
