/*
 * Abstract adapter that lets a HybridView drive a platform web view through one fixed set of
 * calls: navigation, loading, state save and restore, settings, drawing and visibility. Subclasses
 * hold the platform view and convert between its types and the hybrid ones, such as back-forward
 * lists and settings. Chrome and view clients arrive as factories, so the adapter decides when the
 * platform client gets built.
 */
package miuix.internal.hybrid.base;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;

import miuix.hybrid.HybridBackForwardList;
import miuix.hybrid.HybridSettings;
import miuix.hybrid.HybridView;

public abstract class WebViewAdapter {
    protected Context context;
    protected HybridView view;

    /**
     * The context and hybrid view are stored for subclasses; this class does nothing else with
     * them.
     */
    public WebViewAdapter(Context context, HybridView view) {
        this.context = context;
        this.view = view;
    }

    public abstract void addJavascriptInterface(Object object, String name);

    public abstract boolean canGoBack();

    public abstract boolean canGoForward();

    public abstract void clearCache(boolean includeDiskFiles);

    public abstract HybridBackForwardList copyBackForwardList();

    public abstract void destroy();

    public abstract void draw(Canvas canvas);

    public abstract int getContentHeight();

    public abstract Context getContext();

    public abstract float getScale();

    public abstract HybridSettings getSettings();

    public abstract String getTitle();

    public abstract String getUrl();

    public abstract View getView();

    public abstract View getRootView();

    public abstract void goBack();

    public abstract void loadUrl(String url);

    public abstract WebBackForwardList restoreState(Bundle bundle);

    public abstract void setChromeClient(ChromeClientFactory chromeClientFactory);

    public abstract void reload();

    public abstract void setViewClient(ViewClientFactory viewClientFactory);

    public abstract void setVisibility(int visibility);

    public abstract WebBackForwardList saveState(Bundle bundle);
}
