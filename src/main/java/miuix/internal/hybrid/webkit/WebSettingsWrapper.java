/*
 * Exposes a platform WebSettings object through the HybridSettings API; each setter and getter
 * passes its argument or result to the wrapped settings unchanged. WebViewWrapper.getSettings
 * makes a new wrapper on every call, but all wrappers for one web view point at that view's
 * settings, so a change made through any of them applies to the same view.
 */
package miuix.internal.hybrid.webkit;

import android.webkit.WebSettings;

import miuix.hybrid.HybridSettings;

public class WebSettingsWrapper extends HybridSettings {

    /**
     * Belongs to the platform web view; this wrapper only holds a reference to it.
     */
    private WebSettings webSettings;

    public WebSettingsWrapper(WebSettings settings) {
        this.webSettings = settings;
    }

    @Override
    public void setTextZoom(int textZoom) {
        webSettings.setTextZoom(textZoom);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overviewMode) {
        webSettings.setLoadWithOverviewMode(overviewMode);
    }

    @Override
    public void setUseWideViewPort(boolean useWideViewport) {
        webSettings.setUseWideViewPort(useWideViewport);
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        webSettings.setJavaScriptEnabled(enabled);
    }

    @Override
    public void setDomStorageEnabled(boolean enabled) {
        webSettings.setDomStorageEnabled(enabled);
    }

    @Override
    public void setDatabaseEnabled(boolean enabled) {
        webSettings.setDatabaseEnabled(enabled);
    }

    @Override
    public String getUserAgentString() {
        return webSettings.getUserAgentString();
    }

    @Override
    public void setUserAgentString(String ua) {
        webSettings.setUserAgentString(ua);
    }

    @Override
    public void setGeolocationDatabasePath(String path) {
        webSettings.setGeolocationDatabasePath(path);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        webSettings.setAppCacheEnabled(flag);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        webSettings.setAppCachePath(appCachePath);
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean flag) {
        webSettings.setAllowFileAccessFromFileURLs(flag);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        webSettings.setAllowUniversalAccessFromFileURLs(flag);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        webSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        webSettings.setGeolocationEnabled(flag);
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        webSettings.setSupportMultipleWindows(support);
    }

    @Override
    public void setCacheMode(int mode) {
        // The mode is passed as a raw int, so callers must use the platform WebSettings cache-mode
        // constants.
        webSettings.setCacheMode(mode);
    }

    @Override
    public void setForceDark(int forceDark) {
        // Force dark exists only from API 29 (Q); on an older device, for example API 28, the
        // check fails and the requested value is dropped without error.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            webSettings.setForceDark(forceDark);
        }
    }
}
