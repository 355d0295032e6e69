package core;

import android.content.Context;

/**
 * Shares one key chain executor among the bound key chain services; it stops when the last one
 * releases it.
 */
public class KeyChainProvider {
    private static final KeyChainProvider INSTANCE = new KeyChainProvider();

    private KeyChainExecutor executor;
    private int users;

    public static KeyChainProvider getInstance() {
        return INSTANCE;
    }

    public synchronized KeyChainExecutor acquire(Context context) {
        if (executor == null) {
            executor = new KeyChainExecutor(context.getApplicationContext());
        }
        users++;
        return executor;
    }

    public synchronized void release() {
        if (users > 0 && --users == 0) {
            executor.shutdown();
            executor = null;
        }
    }
}
