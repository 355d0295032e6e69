/*
 * Handles a share-location link by loading the address in its url query parameter into the hybrid
 * view, but only when the whitelist trusts it; empty or untrusted values are only logged.
 */
package com.miui.cloudservice.hybrid;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import miui.cloud.common.XLogger;
import miuix.hybrid.HybridView;

class ShareLocationUrlLoader implements UrlCallback {
    private HybridView hybridView;

    ShareLocationUrlLoader(HybridView hybridView) {
        this.hybridView = hybridView;
    }

    public void onUrl(Uri uri) {
        Log.d("IHybridUrlLoader", "share location path");
        // getQueryParameter returns the value already decoded.
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            XLogger.loge("Share location url empty. uri: " + uri.toString());
        } else if (!new UrlWhitelistHandler().isTrustedUrl(url)) {
            XLogger.loge("Share location url not allowed. uri: " + uri.toString());
        } else {
            this.hybridView.loadUrl(url);
        }
    }
}
