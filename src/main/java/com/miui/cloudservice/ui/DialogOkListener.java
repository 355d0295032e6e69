/*
 * Turns a dialog button click into a request to the main fragment to open location sharing.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

/**
 * Which button was pressed is ignored, so any button given this listener opens location sharing.
 */
class DialogOkListener implements DialogInterface.OnClickListener {
   final BrivaTorMainFragment owner;

   DialogOkListener(BrivaTorMainFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.owner.openShareLocation();
   }
}
