/*
 * Webkit implementation of WebViewAdapter that creates and owns one platform WebView and forwards
 * each adapter call to it. Hybrid-side types are made on demand: settings and back-forward lists
 * get new wrapper objects on every call. Chrome and view client factories are asked to build their
 * platform client, which is then installed on the WebView.
 */
package miuix.internal.hybrid.webkit;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import miuix.hybrid.HybridBackForwardList;
import miuix.hybrid.HybridSettings;
import miuix.hybrid.HybridView;
import miuix.internal.hybrid.base.ChromeClientFactory;
import miuix.internal.hybrid.base.ViewClientFactory;
import miuix.internal.hybrid.base.WebViewAdapter;

public class WebViewWrapper extends WebViewAdapter {

    /**
     * Created in the constructor from the adapter's context and handed out as-is by getView; every
     * other method delegates to it.
     */
    protected WebView webView;

    public WebViewWrapper(Context context, HybridView view) {
        super(context, view);
        webView = new WebView(context);
    }

    @Override
    public void setViewClient(ViewClientFactory viewClientFactory) {
        // The factory's product is cast to WebViewClient, so a factory returning any other type
        // fails here with a ClassCastException; each call builds and installs a fresh client,
        // replacing the previous one.
        webView.setWebViewClient((WebViewClient) viewClientFactory.createViewClient());
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public HybridBackForwardList copyBackForwardList() {
        return new BackForwardListWrapper(webView.copyBackForwardList());
    }

    @Override
    public void destroy() {
        // After destroy the WebView must not be used again, so no other method of this wrapper
        // should be called afterwards.
        webView.destroy();
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public Context getContext() {
        return webView.getContext();
    }

    @Override
    public View getRootView() {
        return webView.getRootView();
    }

    @Override
    public float getScale() {
        return webView.getScale();
    }

    @Override
    public HybridSettings getSettings() {
        return new WebSettingsWrapper(webView.getSettings());
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void setChromeClient(ChromeClientFactory chromeClientFactory) {
        // The chrome client follows the same pattern: the cast requires a WebChromeClient, and
        // each call installs a newly built delegate.
        webView.setWebChromeClient((WebChromeClient) chromeClientFactory.createChromeClient());
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        return webView.saveState(outState);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }


    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void setVisibility(int visibility) {
        webView.setVisibility(visibility);
    }

    @Override
    public void draw(Canvas canvas) {
        webView.draw(canvas);
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        return webView.restoreState(inState);
    }
}
