// Stand-in for the maker's miuix.hybrid.HybridChromeClient: page UI callbacks of a HybridView, with WebChromeClient's defaults.
package miuix.hybrid;

public class HybridChromeClient {
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    }

    /** false: the view shows its own alert. */
    public boolean onJsAlert(HybridView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(HybridView view, String url, String message, JsResult result) {
        return false;
    }

    public void onProgressChanged(HybridView view, int newProgress) {
    }

    public void onReceivedTitle(HybridView view, String title) {
    }
}
