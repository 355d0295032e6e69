/*
 * Web view client that holds the context and page parameters for subclasses; returning false from
 * shouldOverrideUrlLoading lets the web view load every link itself instead of handing it to
 * another app.
 */
package webclient;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import webview.WebViewParams;

/**
 * Keeps a web page's navigation inside its web view.
 */
public class WebClientBase extends WebViewClient {
    protected final Context context;
    protected final WebViewParams params;

    public WebClientBase(Context context, WebViewParams params) {
        this.context = context;
        this.params = params;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
