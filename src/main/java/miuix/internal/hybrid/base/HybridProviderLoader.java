/*
 * Hands out one shared HybridProvider: the first call creates a webkit-backed provider and logs it
 * when debug logging is on, and later calls return that same instance.
 */
package miuix.internal.hybrid.base;

import android.content.Context;
import android.util.Log;

import miuix.internal.hybrid.webkit.HybridProviderImpl;

public class HybridProviderLoader {
    private static HybridProvider provider;
    private static final Object lock = new Object();

    public static HybridProvider getProvider(Context context) {
        synchronized (lock) {
            // The check sits inside the lock, so two first callers cannot each create a provider.
            if (provider != null) {
                return provider;
            }
            provider = new HybridProviderImpl();
            if (Log.isLoggable("hybrid", Log.DEBUG)) {
                Log.d("hybrid", "loaded provider:" + provider);
            }
            return provider;
        }
    }
}
