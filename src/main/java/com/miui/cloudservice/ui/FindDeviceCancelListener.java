/*
 * When a dialog is cancelled, for example by the back key or a touch outside it, this tells the
 * share-location guide to cancel its status task.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class FindDeviceCancelListener implements DialogInterface.OnCancelListener {
   final ShareLocationGuideFragment host;

   FindDeviceCancelListener(ShareLocationGuideFragment host) {
      this.host = host;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.host.cancelStatusTask();
   }
}
