package com.miui.cloudservice.securitypush;

import android.os.RemoteException;

import miui.cloud.common.XLogger;
import miui.cloud.push.ISecurityContextManagerUpdateResultCallback;

/**
 * Runs one renewal for a binder's update request and reports the boolean outcome to the remote
 * callback.
 */
class UpdateRunnable implements Runnable {
    final SecurityContextManager.ContextManagerBinder binder;
    final ISecurityContextManagerUpdateResultCallback callback;

    UpdateRunnable(SecurityContextManager.ContextManagerBinder binder, ISecurityContextManagerUpdateResultCallback callback) {
        this.binder = binder;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Starts as false, so if renewDeviceId throws, the finally block still reports false
        // before the exception propagates.
        boolean result = false;
        try {
            result = this.binder.renewDeviceId();
        } finally {
            try {
                this.callback.onResult(result);
            } catch (RemoteException e) {
                XLogger.loge("callback failed");
            }
        }
    }
}
