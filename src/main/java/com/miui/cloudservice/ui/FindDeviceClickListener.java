/*
 * Handles a click on the find-device entry of the share-location guide by opening the find-device
 * status screen from the guide's host activity.
 */
package com.miui.cloudservice.ui;

import android.content.Intent;
import android.view.View;

import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

class FindDeviceClickListener implements View.OnClickListener {
   final ShareLocationGuideFragment host;

   FindDeviceClickListener(ShareLocationGuideFragment host) {
      this.host = host;
   }

   @Override
   public void onClick(View v) {
      // The result of this status query is not stored or checked, so the status screen opens
      // whether or not find-device is on.
      FindDeviceStatusManagerProvider.isOpen(host.hostActivity);
      Intent intent = new Intent(host.hostActivity, BrivaTorFindDeviceStatusActivity.class);
      host.startActivity(intent);
   }
}
