/*
 * Opens the share-location hybrid screen with the guide's source value and then finishes the
 * guide's host activity.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import com.miui.cloudservice.hybrid.ShareLocationHybridActivity;

class ShareLocationClickListener implements View.OnClickListener {
   final ShareLocationGuideFragment host;

   ShareLocationClickListener(ShareLocationGuideFragment host) {
      this.host = host;
   }

   @Override
   public void onClick(View v) {
      ShareLocationHybridActivity.start(this.host.hostActivity, this.host.source);
      // Finishing after the start takes the guide activity off the back stack, so back from the
      // hybrid screen does not return to it.
      this.host.hostActivity.finish();
   }
}
