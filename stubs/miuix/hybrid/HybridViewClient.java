// Stand-in for the maker's miuix.hybrid.HybridViewClient: page-load callbacks of a HybridView, with WebViewClient's defaults.
package miuix.hybrid;

import android.graphics.Bitmap;
import android.net.http.SslError;

public class HybridViewClient {
    public boolean shouldOverrideUrlLoading(HybridView view, String url) {
        return false;
    }

    public HybridResourceResponse shouldInterceptRequest(HybridView view, String url) {
        return null;
    }

    public void onPageStarted(HybridView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(HybridView view, String url) {
    }

    /** Like WebViewClient: the request is cancelled unless a subclass proceeds. */
    public void onReceivedSslError(HybridView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public void onReceivedError(HybridView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedLoginRequest(HybridView view, String realm, String account, String args) {
    }
}
