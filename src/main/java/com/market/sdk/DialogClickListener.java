/*
 * Forwards every click on the dialog, whatever the button, to UpdateHelper.handleDialogClick.
 */
package com.market.sdk;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    UpdateHelper.handleDialogClick();
  }
}
