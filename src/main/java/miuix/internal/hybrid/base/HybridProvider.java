package miuix.internal.hybrid.base;

import android.content.Context;

import miuix.hybrid.CookieManager;
import miuix.hybrid.HybridChromeClient;
import miuix.hybrid.HybridView;
import miuix.hybrid.HybridViewClient;

/**
 * Factory for the engine-specific parts: the web view adapter, both client factories, and the
 * cookie and sync managers. HybridProviderLoader hands out a single instance, so subclass state is
 * shared by every view.
 */
public class HybridProvider {

    /**
     * @param webView            miuix.hybrid.HybridView
     * @param chromeClientHybrid miuix.hybrid.HybridChromeClient
     * @return ChromeClientFactory factory of the platform chrome client
     */
    public ChromeClientFactory createChromeClient(HybridChromeClient chromeClientHybrid, HybridView webView) {
        throw null;
    }

    /**
     * The cookie and sync managers belong to the provider, so there is one per process when
     * obtained through the loader.
     */
    public CookieManager getCookieManager() {
        throw null;
    }

    /**
     * @param context context
     * @param view    miuix.hybrid.HybridView
     * @return WebViewAdapter proxy of the platform web view
     */
    public WebViewAdapter createWebView(Context context, HybridView view) {
        throw null;
    }

    /**
     * @param webView          miuix.hybrid.HybridView
     * @param viewClientHybrid miuix.hybrid.HybridViewClient
     * @return ViewClientFactory factory of the platform view client
     */
    public ViewClientFactory createViewClient(HybridViewClient viewClientHybrid, HybridView webView) {
        throw null;
    }

    public WebSyncManager getSyncManager() {
        throw null;
    }
}
