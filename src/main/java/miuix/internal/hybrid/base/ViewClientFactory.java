/*
 * Base for factories that build a platform view client, keeping the hybrid view client and view
 * that subclasses read when they build it.
 */
package miuix.internal.hybrid.base;

import miuix.hybrid.HybridView;
import miuix.hybrid.HybridViewClient;

public abstract class ViewClientFactory {
    protected HybridViewClient viewClient;
    protected HybridView view;

    public ViewClientFactory(HybridViewClient viewClient, HybridView view) {
        this.viewClient = viewClient;
        this.view = view;
    }

    /**
     * create a platform view client
     *
     * @return platform view client
     */
    public abstract Object createViewClient();
}
