/*
 * Receives the result of an activation service call through a binder stub. Errors are only logged.
 * Any result whose prompt value is not 1 posts a DelayedSyncRunnable to the owning fragment's
 * handler.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.accountsdk.activate.IActivateServiceResponse;

import miui.cloud.common.CloudLog;

class ActivateResponseStub extends IActivateServiceResponse.Stub {
    final BrivaTorSettingPreference preference;
    final BrivaTorMainFragment owner;

    ActivateResponseStub(BrivaTorMainFragment fragment, BrivaTorSettingPreference preference) {
       this.owner = fragment;
       this.preference = preference;
    }

    public void onError(int errorCode, String errorMsg) throws RemoteException {
        CloudLog.log("BrivaTorNewMainFragment", "errorCode=%s, errorMsg=%s",
                errorCode, errorMsg);
    }

    public void onResult(Bundle bundle) throws RemoteException {
        // Bundle.getInt returns 0 for a missing key, so a bundle without this key also posts the
        // runnable.
        if (bundle.getInt("prompt_activate_result") != 1) {
            // Posting hands the work to the fragment's handler instead of running it inside this
            // binder callback.
            owner.handler.post(new DelayedSyncRunnable(this));

        }
    }
}
