/*
 * Adapts Android's WebViewClient callbacks to a HybridViewClient. createViewClient hands out a
 * ViewClientDelegate whose overrides pass each platform event through a dispatch method to the
 * viewClient held by the base factory. Along the way the delegate replaces the WebView argument
 * with the factory's view and wraps the platform SslErrorHandler for the hybrid client. It also
 * wraps any HybridResourceResponse the client returns into a WebResourceResponse. Only
 * shouldInterceptRequest and shouldOverrideUrlLoading return results to WebView; the other
 * callbacks return nothing.
 */
package miuix.internal.hybrid.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import miuix.hybrid.HybridResourceResponse;
import miuix.hybrid.HybridView;
import miuix.hybrid.HybridViewClient;
import miuix.hybrid.SslErrorHandler;
import miuix.internal.hybrid.base.ViewClientFactory;

public class WebViewClientFactory extends ViewClientFactory {

    public WebViewClientFactory(HybridViewClient viewClient, HybridView webView) {
        super(viewClient, webView);
    }

    /**
     * Returns whatever the client produced, which may be null; the delegate decides how null
     * reaches WebView.
     */
    public HybridResourceResponse dispatchShouldInterceptRequest(HybridView webView, String url) {
        return (this.viewClient.shouldInterceptRequest(webView, url));
    }

    /**
     * true tells WebView the client has taken this URL and WebView should not load it; false lets
     * loading go on.
     */
    public boolean dispatchShouldOverrideUrlLoading(HybridView view, String url) {
        return viewClient.shouldOverrideUrlLoading(view, url);
    }

    public void dispatchPageStarted(HybridView view, String url, Bitmap favicon) {
        viewClient.onPageStarted(view, url, favicon);
    }

    public void dispatchPageFinished(HybridView view, String url) {
        viewClient.onPageFinished(view, url);
    }

    /**
     * The handler arrives already wrapped as the miuix SslErrorHandler, while error stays the
     * platform SslError, unwrapped.
     */
    public void dispatchReceivedSslError(HybridView view, SslErrorHandler handler, SslError error) {
        viewClient.onReceivedSslError(view, handler, error);
    }

    public void dispatchReceivedError(HybridView view, int errorCode, String description, String failingUrl) {
        viewClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void dispatchReceivedLoginRequest(HybridView view, String realm, String account, String args) {
        viewClient.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public Object createViewClient() {
        return new ViewClientDelegate();
    }

    /**
     * As a non-static inner class it uses the enclosing factory's view and dispatch methods.
     * WebViewClient callbacks not overridden here keep their platform defaults.
     */
    class ViewClientDelegate extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            dispatchPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            dispatchPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            dispatchReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
            dispatchReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedSslError(WebView webView, android.webkit.SslErrorHandler sslErrorHandler, SslError sslError) {
            // dispatchReceivedSslError takes only the miuix SslErrorHandler, so the platform
            // handler is wrapped before dispatch.
            SslErrorHandlerWrapper wrapper = new SslErrorHandlerWrapper(sslErrorHandler);
            dispatchReceivedSslError(view, wrapper, sslError);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            HybridResourceResponse response = dispatchShouldInterceptRequest(view, url);
            // Null must reach WebView as null so that WebView loads the resource itself; a wrapper
            // would count as a real response.
            if (response == null) {
                return null;
            }
            return new ResourceResponseWrapper(response);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // For example, if the client returns true for a clicked link, WebView stays on the
            // current page and the client handles the URL.
            return dispatchShouldOverrideUrlLoading(view, url);
        }
    }
}
