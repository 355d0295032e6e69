/*
 * Picks one IHybridUrlLoader from the path of the given URI at construction, and loadUrl passes
 * that same URI to it.
 */
package com.miui.cloudservice.hybrid;

import android.content.Context;
import android.net.Uri;

import miuix.hybrid.HybridView;

public class HybridUrlLoader {

    private Context mContext;
    private HybridView mHybridView;
    private Uri mUri;

    private IHybridUrlLoader mLoader;

    public HybridUrlLoader(Context context, HybridView hybridView, Uri uri) {
        mContext = context;
        mHybridView = hybridView;
        mUri = uri;
        mLoader = createLoader();
    }

    public void loadUrl() {
        mLoader.loadUrl(mUri);
    }

    private IHybridUrlLoader createLoader() {
        IHybridUrlLoader loader = null;
        // Only the three paths below set a loader; any other path leaves it null, so loadUrl
        // expects one of them.
        switch (mUri.getPath()) {

            case "/membership":
                {
                    loader = new MemberShipUrlLoader(mContext, mHybridView);
                    break;
                }

            case "/promotion":
                {
                    // The method reference adapts UrlLoadHandler.onUrl to the interface's single
                    // loadUrl method.
                    loader = new UrlLoadHandler(mContext, mHybridView)::onUrl;
                    break;
                }

            case "/cloudservice/browse":
                {
                    loader = new BrowseUrlLoader(mHybridView);
                    break;
                }
        }
        return loader;
    }
}
