// Stand-in for the maker's miuix.hybrid.HybridView (also imported as miui.hybrid.HybridView): a FrameLayout holding an android.webkit.WebView.
package miuix.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class HybridView extends FrameLayout {
    private final WebView webView;

    public HybridView(Context context) {
        this(context, null);
    }

    public HybridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The WebView that shows the page. */
    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    /** Height of the loaded page, in CSS pixels. */
    public int getContentHeight() {
        return webView.getContentHeight();
    }
}
