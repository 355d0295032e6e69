package webview;

/**
 * What a web page activity shows: its address, from the intent extra
 * "com.miui.sdk.hybrid.extra.URL".
 */
public class WebViewParams {
    public static final String EXTRA_URL = "com.miui.sdk.hybrid.extra.URL";

    public final String url;

    public WebViewParams(String url) {
        this.url = url;
    }
}
