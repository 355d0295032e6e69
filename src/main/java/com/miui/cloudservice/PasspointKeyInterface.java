/*
 * Declares a Binder IPC contract with one call that takes a realm string and returns a key string,
 * plus an abstract server-side Stub that subclasses finish by implementing getPasspointKey. The
 * Stub registers itself under a fixed descriptor and, in onTransact, unpacks the realm for
 * transaction code 1, calls getPasspointKey and writes a no-exception header followed by the
 * result.
 */
package com.miui.cloudservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PasspointKeyInterface extends IInterface {
    String getPasspointKey(String realm) throws RemoteException;

    public static abstract class Stub extends Binder implements PasspointKeyInterface {

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.miui.cloudservice.IPasspointKeyInterface");
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor;
            // Only code 1 is dispatched to the method; INTERFACE_TRANSACTION replies with the
            // descriptor, and other codes go to Binder's default.
            if (code != 1) {
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    descriptor = "com.miui.cloudservice.IPasspointKeyInterface";
                    reply.writeString(descriptor);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            descriptor = "com.miui.cloudservice.IPasspointKeyInterface";
            // The descriptor check consumes the caller's leading token, so the realm must be read
            // after it.
            data.enforceInterface(descriptor);
            // A null realm written by the caller is read back as null and passed through
            // unchanged.
            String _arg0 = data.readString();
            String _result = getPasspointKey(_arg0);
            reply.writeNoException();
            // Written after the header so the client's reads line up: exception status first, then
            // the key.
            reply.writeString(_result);
            return true;
        }
    }
}
