package com.xiaomi.xms.base;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 服务连接
 */
public abstract class Connection<T extends IInterface> {
    /**
     * Capability bit mask of this connection.
     */
    private volatile int capabilities;

    /**
     * This service that currently attached.
     */
    private volatile IInterface service;

    /**
     * Called when the attached service reports an error.
     *
     * @param errorCode 错误码
     * @param message   错误本地信息
     * @param extra     错误携带的附加信息
     */
    public abstract void onError(int errorCode, String message, Bundle extra);

    /**
     * Called when remote service is connected.
     */
    public abstract void onAttached(T service);

    /**
     * Subclass could overrider this method to handle scale changed events.E.g.
     *
     * <pre>
     * public void onScaleChanged(float scale) {
     *     if (scale != 0) {
     *         // do something
     *     }
     * }
     * </pre>
     */
    public void onScaleChanged(float scale) {
    }

    /**
     * Framework internal methods.
     */
    final void notifyError(int errorCode, String message, Bundle extra) {
        // An error is ignored while the binder still answers a ping, so onError only reaches
        // subclasses once the service is actually gone.
        if (isServiceAlive()) {
            return;
        }

        // Mark attached service be released.
        service = null;
        onError(errorCode, message, extra);
    }

    /**
     * Check attached service is alive.
     */
    final boolean isServiceAlive() {
        // The volatile field is read once into a local so a concurrent notifyError clearing it
        // cannot cause a null dereference after the check.
        IInterface service = this.service;
        if (service == null) {
            return false;
        }

        IBinder binder = service.asBinder();
        // All three checks must pass; a null binder or a failed ping counts as dead.
        return binder != null && binder.isBinderAlive() && binder.pingBinder();
    }

    final boolean hasCapability(int mask) {
        // True if any bit of the mask is set, not all of them; a zero mask is always false.
        return (mask & capabilities) != 0;
    }

    final void notifyScaleChanged(float scale) {
        onScaleChanged(scale);
    }

    /**
     * Called after service is connected.
     *
     * @param service The service that has been connected.
     */
    final void attachService(IInterface service) {
        // Keep a reference to the attached service.
        this.service = service;

        // The field is set before the callback so isServiceAlive already sees the new service
        // inside onAttached.
        onAttached((T) service);
    }
}
