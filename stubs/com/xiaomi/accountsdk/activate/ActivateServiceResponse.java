// Stand-in for the account SDK's com.xiaomi.accountsdk.activate.ActivateServiceResponse: wraps the caller's IActivateServiceResponse for the activation service.
package com.xiaomi.accountsdk.activate;

import android.os.Bundle;
import android.os.RemoteException;

public class ActivateServiceResponse {
    private final IActivateServiceResponse response;

    public ActivateServiceResponse(IActivateServiceResponse response) {
        this.response = response;
    }

    public void onResult(Bundle result) {
        try {
            response.onResult(result);
        } catch (RemoteException e) {
            // the caller is gone
        }
    }

    public void onError(int errorCode, String errorMessage) {
        try {
            response.onError(errorCode, errorMessage);
        } catch (RemoteException e) {
            // the caller is gone
        }
    }
}
