/*
 * Routes each URL load in a hybrid view through an optional interceptor first, falling back to the
 * default HybridViewClient handling when there is none or it declines.
 */
package com.miui.cloudservice.hybrid;

import miuix.hybrid.HybridView;
import miuix.hybrid.HybridViewClient;

public class HybridUrlClient extends HybridViewClient {
    private UrlInterceptor urlHandler;

    public HybridUrlClient(UrlInterceptor urlHandler) {
        this.urlHandler = urlHandler;
    }

    /**
     * Returning true stops the view from loading the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(HybridView view, String url) {
        if (urlHandler != null
                && urlHandler.shouldIntercept(view.getContext(), url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
