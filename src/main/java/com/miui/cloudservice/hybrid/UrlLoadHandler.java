/*
 * Handles a URL whose query names a page to open in the hybrid view. With both parameters present,
 * the target is loaded only if the whitelist check accepts it; otherwise a toast is shown. With
 * either parameter missing, the VIP page from CloudHelper loads instead.
 */
package com.miui.cloudservice.hybrid;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;

import miuix.hybrid.HybridView;

class UrlLoadHandler implements UrlCallback {
    private Context context;
    private HybridView hybridView;

    UrlLoadHandler(Context context, HybridView hybridView) {
        this.context = context;
        this.hybridView = hybridView;
    }

    public void onUrl(Uri uri) {
        String url = uri.getQueryParameter("u");
        String actionData = uri.getQueryParameter("a");
        // Parameter a is required here but only logged, never used for loading.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(actionData)) {
            Log.d("IHybridUrlLoader", "no params load member");
            this.hybridView.loadUrl(CloudHelper.getVipUrl(this.context));
            return;
        }
        Log.d("IHybridUrlLoader", "url :" + url + " actionData:" + actionData);
        // The value is already decoded by getQueryParameter, so the check sees the same URL that
        // gets loaded.
        String decodedUrl = url;
        // A fresh UrlWhitelistHandler is made on each call.
        if (new UrlWhitelistHandler().isTrustedUrl(decodedUrl)) {
            this.hybridView.loadUrl(decodedUrl);
        } else {
            Toast.makeText(this.context, R.string.error_unknown, Toast.LENGTH_LONG).show();
            Log.d("IHybridUrlLoader", "url not allowed: " + decodedUrl);
        }
    }
}
