// Stand-in for the account SDK's binder callback com.xiaomi.accountsdk.activate.IActivateServiceResponse (an AIDL interface): the activation service's answer.
package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivateServiceResponse extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements IActivateServiceResponse {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
