/*
 * Manages page loads for the license WebView. Dialog 0 is shown while a page loads and removed
 * when loading ends. A failed load falls back to the activity's asset license URL unless that URL
 * is the one that failed, in which case the load error is shown.
 */
package com.miui.cloudservice.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LicenseWebViewClient extends WebViewClient {
    final LicenseActivity activity;
    /**
     * Starts false and flips on the first shouldOverrideUrlLoading call, so only the first load
     * stays in the WebView.
     */
    private boolean urlLoaded;

    LicenseWebViewClient(LicenseActivity licenseActivity) {
        activity = licenseActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.removeDialog(0);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.showDialog(0);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Example: if a remote URL fails, the asset URL is loaded; if the asset URL itself then
        // fails, the else branch shows the error instead of retrying the same URL again.
        if (!TextUtils.isEmpty(activity.assetLicenseUrl) && !failingUrl.equals(activity.assetLicenseUrl)) {
            activity.webView.loadUrl(activity.assetLicenseUrl);
        } else {
            activity.showLoadError();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The first load stays in the WebView; later links open in an external viewer.
        if (urlLoaded) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            // With no app to view the link, the exception is swallowed, yet true is still
            // returned, so the WebView does not navigate either.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
        urlLoaded = true;
        return false;
    }
}
