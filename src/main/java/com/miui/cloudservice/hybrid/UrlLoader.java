/*
 * Reacts to a URL callback by loading the member page into the hybrid view. It ignores the
 * received URI and loads the address that CloudHelper.getVipUrl builds from the stored context.
 */
package com.miui.cloudservice.hybrid;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.miui.cloudservice.util.CloudHelper;

import miuix.hybrid.HybridView;

class UrlLoader implements UrlCallback {

    private Context context;
    private HybridView hybridView;

    UrlLoader(Context context, HybridView hybridView){
        this.context = context;
        this.hybridView = hybridView;
    }

    @Override
    public void onUrl(Uri uri) {
        Log.d("IHybridUrlLoader", "url member path");
        String memberUrl = CloudHelper.getVipUrl(context);
        hybridView.loadUrl(memberUrl);
    }
}
