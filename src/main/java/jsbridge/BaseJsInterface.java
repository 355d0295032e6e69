package jsbridge;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The object a hybrid page's script calls, added to the page's WebView under "HybridJsBridge".
 */
public class BaseJsInterface {
    protected final Activity activity;
    protected final WebView webView;
    protected final HybridJsBridge bridge;

    public BaseJsInterface(Activity activity, WebView webView, HybridJsBridge bridge) {
        this.activity = activity;
        this.webView = webView;
        this.bridge = bridge;
    }
}
