/*
 * Key handling for a dialog opened on behalf of a JavaScript prompt in the GDPR web page.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

class JsKeyListener implements DialogInterface.OnKeyListener {
   final GdprWebChromeClient webView;
   final JsResult result;

   JsKeyListener(GdprWebChromeClient webView, JsResult result) {
      this.webView = webView;
      this.result = result;
   }

   /**
    * Back confirms the pending JavaScript result and returns false so the dialog still handles
    * back normally. Every other key returns true and is consumed, so no other key reaches the
    * dialog.
    */
   @Override
   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         this.result.confirm();
         return false;
      } else {
         return true;
      }
   }
}
