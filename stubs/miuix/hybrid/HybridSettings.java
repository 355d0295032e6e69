// Stand-in for the maker's miuix.hybrid.HybridSettings: the settings of a HybridView's page, as android.webkit.WebSettings names them.
package miuix.hybrid;

public abstract class HybridSettings {
    public abstract void setTextZoom(int textZoom);

    public abstract void setLoadWithOverviewMode(boolean overviewMode);

    public abstract void setUseWideViewPort(boolean useWideViewport);

    public abstract void setJavaScriptEnabled(boolean enabled);

    public abstract void setDomStorageEnabled(boolean enabled);

    public abstract void setDatabaseEnabled(boolean enabled);

    public abstract String getUserAgentString();

    public abstract void setUserAgentString(String ua);

    public abstract void setGeolocationDatabasePath(String path);

    public abstract void setAppCacheEnabled(boolean flag);

    public abstract void setAppCachePath(String appCachePath);

    public abstract void setAllowFileAccessFromFileURLs(boolean flag);

    public abstract void setAllowUniversalAccessFromFileURLs(boolean flag);

    public abstract void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    public abstract void setGeolocationEnabled(boolean flag);

    public abstract void setSupportMultipleWindows(boolean support);

    public abstract void setCacheMode(int mode);

    /** 0 off, 1 auto, 2 on, as WebSettings.FORCE_DARK_*. */
    public abstract void setForceDark(int forceDark);
}
