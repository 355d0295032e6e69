/*
 * Ignores the incoming URI and loads the URL from CloudHelper.getVipUrl into the hybrid view, so
 * every membership link opens that page.
 */
package com.miui.cloudservice.hybrid;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.miui.cloudservice.util.CloudHelper;

import miuix.hybrid.HybridView;

class MemberShipUrlLoader implements IHybridUrlLoader {
    private static final String TAG = "IHybridUrlLoader";

    private Context mContext;
    private HybridView mHybridView;

    MemberShipUrlLoader(Context context, HybridView hybridView) {
        mContext = context;
        mHybridView = hybridView;
    }

    @Override
    public void loadUrl(Uri uri) {
        Log.d(TAG, "url member path");
        mHybridView.loadUrl(CloudHelper.getVipUrl(mContext));
    }
}
