/*
 * Adapts Android's WebChromeClient callbacks to a HybridChromeClient. createChromeClient returns a
 * ChromeClientDelegate, which the platform WebView calls. Each of its overrides converts platform
 * types to miuix types where needed, then calls the matching dispatch method, which forwards to
 * the chromeClient held by the base factory. The delegate drops the WebView argument and passes
 * the factory's view instead, so the hybrid client only sees the HybridView.
 */
package miuix.internal.hybrid.webkit;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import miuix.hybrid.GeolocationPermissions;
import miuix.hybrid.HybridChromeClient;
import miuix.hybrid.HybridView;
import miuix.hybrid.JsResult;
import miuix.internal.hybrid.base.ChromeClientFactory;

public class WebChromeClientFactory extends ChromeClientFactory {

    public WebChromeClientFactory(HybridChromeClient chromeClient, HybridView view) {
        super(chromeClient, view);
    }

    /**
     * The callback arriving here is already the miuix Callback type, not the platform one.
     */
    public void dispatchGeolocationPrompt(String origin, GeolocationPermissions.Callback webOfficeCallback) {
        this.chromeClient.onGeolocationPermissionsShowPrompt(origin, webOfficeCallback);
    }

    /**
     * The boolean goes back to WebView unchanged. Under WebChromeClient's contract, true means the
     * client handles the dialog and must complete the result itself.
     */
    public boolean dispatchJsAlert(HybridView view, String url, String message, JsResult webOfficeResult) {
        return this.chromeClient.onJsAlert(view, url, message, webOfficeResult);
    }

    public boolean dispatchJsConfirm(HybridView view, String url, String message, JsResult webOfficeResult) {
        return this.chromeClient.onJsConfirm(view, url, message, webOfficeResult);
    }

    public void dispatchProgressChanged(HybridView view, int progress) {
        this.chromeClient.onProgressChanged(view, progress);
    }

    public void dispatchReceivedTitle(HybridView view, String title) {
        this.chromeClient.onReceivedTitle(view, title);
    }

    @Override
    public Object createChromeClient() {
        return new ChromeClientDelegate();
    }

    /**
     * As a non-static inner class it reads the enclosing factory's view and calls its dispatch
     * methods. Callbacks it does not override keep WebChromeClient's default behavior.
     */
    class ChromeClientDelegate extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
            dispatchGeolocationPrompt(origin, new GeolocationCallbackWrapper(callback));
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, android.webkit.JsResult jsResult) {
            // The platform result is wrapped because dispatchJsAlert accepts only the miuix
            // JsResult type.
            JsResultWrapper wrapper = new JsResultWrapper(jsResult);
            return (dispatchJsAlert(view, url, message, wrapper));
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, android.webkit.JsResult jsResult) {
            JsResultWrapper wrapper = new JsResultWrapper(jsResult);
            return (dispatchJsConfirm(view, url, message, wrapper));
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            dispatchProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            dispatchReceivedTitle(view, title);
        }
    }
}
