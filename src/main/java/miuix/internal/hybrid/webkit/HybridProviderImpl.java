/*
 * Webkit implementation of HybridProvider that builds the platform-backed pieces a HybridView
 * needs. Web views and client factories are new objects on every call. The sync manager and cookie
 * manager are created on first request and then reused by this provider.
 */
package miuix.internal.hybrid.webkit;

import android.content.Context;

import miuix.hybrid.CookieManager;
import miuix.hybrid.HybridChromeClient;
import miuix.hybrid.HybridView;
import miuix.hybrid.HybridViewClient;
import miuix.internal.hybrid.base.ChromeClientFactory;
import miuix.internal.hybrid.base.HybridProvider;
import miuix.internal.hybrid.base.ViewClientFactory;
import miuix.internal.hybrid.base.WebSyncManager;
import miuix.internal.hybrid.base.WebViewAdapter;

public class HybridProviderImpl extends HybridProvider {

    private WebSyncManager syncManager;

    /**
     * Wraps the process-wide platform cookie manager, which is fetched once, on first use.
     */
    private CookieManager cookieManager;

    @Override
    public WebViewAdapter createWebView(Context context, HybridView webView) {
        return new WebViewWrapper(context, webView);
    }

    @Override
    public WebSyncManager getSyncManager() {
        if (syncManager == null) {
            syncManager = new WebSyncManagerImpl();
        }
        return syncManager;
    }

    @Override
    public ViewClientFactory createViewClient(HybridViewClient viewClientHybrid, HybridView webView) {
        // Each call yields a fresh factory bound to the given client and view;
        // WebViewWrapper.setViewClient later asks it to build the platform client.
        return new WebViewClientFactory(viewClientHybrid, webView);
    }

    @Override
    public ChromeClientFactory createChromeClient(HybridChromeClient chromeClientHybrid, HybridView webView) {
        return new WebChromeClientFactory(chromeClientHybrid, webView);
    }

    @Override
    public CookieManager getCookieManager() {
        if (cookieManager == null) {
            cookieManager = new WebCookieManager(android.webkit.CookieManager.getInstance());
        }
        return cookieManager;
    }
}
