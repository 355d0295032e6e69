/*
 * Declares a Binder IPC contract with one call that returns a position as a string, plus an
 * abstract server-side Stub that subclasses finish by implementing getPosition. The Stub registers
 * itself under a fixed descriptor and, in onTransact, routes transaction code 1 to getPosition,
 * replying with a no-exception header followed by the string.
 */
package com.miui.cloudservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HighPrecisePositionInterface extends IInterface {
    String getPosition() throws RemoteException;

    public static abstract class Stub extends Binder implements HighPrecisePositionInterface {

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.miui.cloudservice.IHighPrecisePositionInterface");
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor;
            // Code 1 is the only call handled here; INTERFACE_TRANSACTION answers with the
            // descriptor, and any other code falls back to Binder's default handling.
            if (code != 1) {
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    descriptor = "com.miui.cloudservice.IHighPrecisePositionInterface";
                    reply.writeString(descriptor);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            descriptor = "com.miui.cloudservice.IHighPrecisePositionInterface";
            // Throws SecurityException when the caller's leading descriptor token differs, so a
            // mismatched client never reaches getPosition.
            data.enforceInterface(descriptor);
            String _result = getPosition();
            // The header must precede the result, since the client reads the reply in this order.
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
    }
}
