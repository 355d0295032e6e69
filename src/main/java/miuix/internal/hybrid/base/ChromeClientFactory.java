/*
 * Base for factories that build a platform chrome client, keeping the hybrid chrome client and
 * view that subclasses read when they build it.
 */
package miuix.internal.hybrid.base;

import miuix.hybrid.HybridChromeClient;
import miuix.hybrid.HybridView;

public abstract class ChromeClientFactory {
    protected HybridChromeClient chromeClient;
    protected HybridView view;

    public ChromeClientFactory(HybridChromeClient chromeClient, HybridView view) {
        this.chromeClient = chromeClient;
        this.view = view;
    }

    /**
     * create a platform chrome client
     *
     * @return platform chrome client
     */
    public abstract Object createChromeClient();
}
