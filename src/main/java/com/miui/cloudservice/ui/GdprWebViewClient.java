/*
 * A web view client that keeps the GDPR license activity's loading indicator in step with page
 * loads.
 */
package com.miui.cloudservice.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The activity's `loadingView` must already exist before a page loads, because both callbacks use
 * it directly.
 */
class GdprWebViewClient extends WebViewClient {
   final GDPRLicenseActivity activity;

   GdprWebViewClient(GDPRLicenseActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Hidden on finish and shown again on start, so each new navigation or redirect shows the
      // indicator again.
      this.activity.loadingView.setVisibility(View.GONE);
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      this.activity.loadingView.setVisibility(View.VISIBLE);
   }
}
