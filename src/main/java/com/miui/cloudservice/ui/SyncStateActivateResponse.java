/*
 * Binder callback for an activation prompt started for one sync preference. Errors are only
 * logged. Any result other than 1 posts SyncStateRunnable to the fragment's handler, so the
 * follow-up sync request runs on that handler's thread instead of the binder thread.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.accountsdk.activate.IActivateServiceResponse;

class SyncStateActivateResponse extends IActivateServiceResponse.Stub {

    final CloudAdvancedSettingsFragment fragment;
    final SyncStatePreference preference;

    SyncStateActivateResponse(CloudAdvancedSettingsFragment fragment, SyncStatePreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onError(int errorCode, String errorMsg) throws RemoteException {
        miui.cloud.common.XLogger.error("CloudAdvancedSettingsBaseFragment", "errorCode=%s, errorMsg=%s", errorCode, errorMsg);
    }

    @Override
    public void onResult(Bundle bundle) throws RemoteException {
        // A bundle without this key reads as 0, which also takes the posting path.
        int result = bundle.getInt("prompt_activate_result");
        if (result != 1) {
            this.fragment.handler.post(new SyncStateRunnable(SyncStateActivateResponse.this));
        }
    }
}
