// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.utils.IXiaomiAccountServiceProxy: the SNS token
// calls of the account app's service, made on its binder.
package com.xiaomi.micloudsdk.utils;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class IXiaomiAccountServiceProxy {
    public static final String DESCRIPTOR = "com.xiaomi.accounts.IXiaomiAccountService";
    static final int TRANSACTION_getSnsAccessToken = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_invalidateSnsAccessToken = IBinder.FIRST_CALL_TRANSACTION + 2;

    public static String getSnsAccessToken(IBinder binder, String type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(type);
            binder.transact(TRANSACTION_getSnsAccessToken, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public static boolean invalidateSnsAccessToken(IBinder binder, String type, String accessToken)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(type);
            data.writeString(accessToken);
            binder.transact(TRANSACTION_invalidateSnsAccessToken, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
