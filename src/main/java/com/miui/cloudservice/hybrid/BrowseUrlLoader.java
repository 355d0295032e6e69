/*
 * Loads the page named by the url query parameter of the incoming URI into the hybrid view.
 */
package com.miui.cloudservice.hybrid;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import miuix.hybrid.HybridView;

class BrowseUrlLoader implements IHybridUrlLoader {
    private static final String TAG = "IHybridUrlLoader";

    private HybridView mHybridView;

    BrowseUrlLoader(HybridView hybridView) {
        mHybridView = hybridView;
    }

    @Override
    public void loadUrl(Uri uri) {
        String url = uri.getQueryParameter("url");
        Log.d(TAG, "load browse pattern url ");
        // A missing or empty url parameter leaves the view unchanged.
        if (!TextUtils.isEmpty(url)) {
            mHybridView.loadUrl(url);
        }
    }
}
