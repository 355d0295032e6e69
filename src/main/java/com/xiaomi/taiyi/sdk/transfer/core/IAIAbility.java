/*
 * Defines the cross-process contract for an AI ability and the Binder code that carries it. A
 * caller turns an IBinder into an IAIAbility through Stub.asInterface. It then either calls the
 * local Stub directly or calls a Proxy, which packs the arguments into a Parcel and sends them as
 * a numbered transaction. On the service side, Stub.onTransact reads that Parcel back in the same
 * order, calls the concrete method and writes the result into the reply. The nested _Parcel
 * helpers encode possibly null requests and responses with a presence flag, so both sides agree on
 * the byte layout.
 */
package com.xiaomi.taiyi.sdk.transfer.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

/**
 * Every method declares RemoteException because, through a Proxy, the call crosses a process
 * boundary and can fail in transport, for example when the remote process has died.
 */
public interface IAIAbility extends IInterface {
    /**
     * Each Proxy call writes this string as the interface token, and Stub.onTransact checks it.
     * Both ends must use the identical string or the call is rejected.
     */
    public static final String DESCRIPTOR = "com.xiaomi.taiyi.sdk.transfer.core.IAIAbility";

    String api() throws RemoteException;

    int bind(IAIClient client, AIRequest request) throws RemoteException;

    AIResponse execute(AIRequest request) throws RemoteException;

    IAIMemory getMemory(String name) throws RemoteException;

    boolean hasSession() throws RemoteException;

    boolean isAlive() throws RemoteException;

    boolean isInternal() throws RemoteException;

    boolean isLLM() throws RemoteException;

    String name() throws RemoteException;

    /**
     * This is the only call with no result value, and the Proxy sends it one-way. Anything the
     * service produces for it can only come back through the supplied callback.
     */
    void post(AIRequest request, IAICallback callback) throws RemoteException;

    AIResponse query(AIRequest request) throws RemoteException;

    int type() throws RemoteException;

    int unbind(String client, AIRequest request) throws RemoteException;

    long version() throws RemoteException;

    /**
     * No-op implementation: every query returns null, false or 0, and post does nothing. asBinder
     * returns null, so no Binder stands behind it.
     */
    public static class Default implements IAIAbility {
        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public AIResponse execute(AIRequest request) {
            return null;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public IAIMemory getMemory(String name) {
            return null;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public boolean hasSession() {
            return false;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public boolean isAlive() {
            return false;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public boolean isInternal() {
            return false;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public boolean isLLM() {
            return false;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public void post(AIRequest request, IAICallback callback) {
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public AIResponse query(AIRequest request) {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public String api() {
            return null;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public int bind(IAIClient client, AIRequest request) {
            return 0;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public String name() {
            return null;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public int type() {
            return 0;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public int unbind(String client, AIRequest request) {
            return 0;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
        public long version() {
            return 0;
        }
    }

    /**
     * Service-side base class: a concrete ability extends it and implements the interface methods,
     * and Binder delivers incoming calls to onTransact.
     */
    public static abstract class Stub extends Binder implements IAIAbility {
        /**
         * The codes start at 1, which equals IBinder.FIRST_CALL_TRANSACTION. The Proxy methods and
         * the onTransact switch repeat these numbers as literals, so any code changed here must be
         * changed in both places.
         */
        static final int TRANSACTION_api = 1;
        static final int TRANSACTION_bind = 8;
        static final int TRANSACTION_execute = 13;
        static final int TRANSACTION_getMemory = 10;
        static final int TRANSACTION_hasSession = 11;
        static final int TRANSACTION_isAlive = 6;
        static final int TRANSACTION_isInternal = 7;
        static final int TRANSACTION_isLLM = 5;
        static final int TRANSACTION_name = 2;
        static final int TRANSACTION_post = 14;
        static final int TRANSACTION_query = 12;
        static final int TRANSACTION_type = 4;
        static final int TRANSACTION_unbind = 9;
        static final int TRANSACTION_version = 3;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface on this object's own Binder
            // find it, so asInterface in the same process returns the object instead of a Proxy.
            attachInterface(this, IAIAbility.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process and implements IAIAbility. Otherwise returns a Proxy that forwards every call as
         * a transaction.
         */
        public static IAIAbility asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IAIAbility.DESCRIPTOR);
            if (iin == null || !(iin instanceof IAIAbility)) {
                return new Proxy(obj);
            }
            return (IAIAbility) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token. enforceInterface reads it and rejects
            // the call if it differs from DESCRIPTOR, and it also moves the read position past the
            // token so the arguments come next.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IAIAbility.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION lies outside the user call range, so it reaches this point
            // without a token check and is answered with the descriptor.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IAIAbility.DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1:
                    String apiResult = api();
                    // writeNoException must come before the result, because the Proxy calls
                    // readException first and only then reads the value.
                    reply.writeNoException();
                    reply.writeString(apiResult);
                    break;
                case 2:
                    String nameResult = name();
                    reply.writeNoException();
                    reply.writeString(nameResult);
                    break;
                case 3:
                    long versionResult = version();
                    reply.writeNoException();
                    reply.writeLong(versionResult);
                    break;
                case 4:
                    int typeResult = type();
                    reply.writeNoException();
                    reply.writeInt(typeResult);
                    break;
                case 5:
                    boolean llmResult = isLLM();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false. The Proxy reads any
                    // nonzero value as true.
                    reply.writeInt(llmResult ? 1 : 0);
                    break;
                case 6:
                    boolean aliveResult = isAlive();
                    reply.writeNoException();
                    reply.writeInt(aliveResult ? 1 : 0);
                    break;
                case 7:
                    boolean internalResult = isInternal();
                    reply.writeNoException();
                    reply.writeInt(internalResult ? 1 : 0);
                    break;
                case 8:
                    // Arguments are read in the order the Proxy wrote them: the client binder
                    // first, then the flagged request. Reading them in a different order would
                    // misread both.
                    int bindResult = bind(IAIClient.Stub.asInterface(data.readStrongBinder()), (AIRequest) _Parcel.readTypedValue(data, AIRequest.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(bindResult);
                    break;
                case 9:
                    int unbindResult = unbind(data.readString(), (AIRequest) _Parcel.readTypedValue(data, AIRequest.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(unbindResult);
                    break;
                case 10:
                    IAIMemory memoryResult = getMemory(data.readString());
                    reply.writeNoException();
                    // The memory object goes back as a binder, so the caller receives an interface
                    // to the service's object rather than a copy of its data.
                    reply.writeStrongInterface(memoryResult);
                    break;
                case 11:
                    boolean sessionResult = hasSession();
                    reply.writeNoException();
                    reply.writeInt(sessionResult ? 1 : 0);
                    break;
                case 12:
                    AIResponse queryResult = query((AIRequest) _Parcel.readTypedValue(data, AIRequest.CREATOR));
                    reply.writeNoException();
                    // The response is written with PARCELABLE_WRITE_RETURN_VALUE because it is a
                    // return value. A null response becomes a single 0 flag and reads back as
                    // null.
                    _Parcel.writeTypedValue(reply, queryResult, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case 13:
                    AIResponse executeResult = execute((AIRequest) _Parcel.readTypedValue(data, AIRequest.CREATOR));
                    reply.writeNoException();
                    _Parcel.writeTypedValue(reply, executeResult, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case 14:
                    // The request is read before the callback, matching the Proxy's write order.
                    // Nothing is written to reply because the Proxy sends this call one-way,
                    // without a reply Parcel.
                    AIRequest request = (AIRequest) _Parcel.readTypedValue(data, AIRequest.CREATOR);
                    IAICallback callback = IAICallback.Stub.asInterface(data.readStrongBinder());
                    post(request, callback);
                    break;
                default:
                    // Any other code goes to Binder's default handling, so transaction codes
                    // defined by the framework still get their standard treatment.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        /**
         * Client side of a remote ability: each method writes the token and its arguments into a
         * pooled Parcel, calls transact with its code, then reads the reply.
         */
        public static class Proxy implements IAIAbility {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IAIAbility.DESCRIPTOR;
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public AIResponse execute(AIRequest request) throws RemoteException {
                // Both Parcels come from a pool and are returned in finally, so they are recycled
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    _Parcel.writeTypedValue(_data, request, 0);
                    this.mRemote.transact(13, _data, _reply, 0);
                    // readException rethrows an exception that the service side wrote in place of
                    // a result, so no value is read after a failed call.
                    _reply.readException();
                    return (AIResponse) _Parcel.readTypedValue(_reply, AIResponse.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public IAIMemory getMemory(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    _data.writeString(name);
                    this.mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    return IAIMemory.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public boolean hasSession() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    // The service writes 1 or 0, so any nonzero int means true and _result
                    // otherwise keeps its initial false.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public boolean isAlive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public boolean isInternal() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public boolean isLLM() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public String name() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public void post(AIRequest request, IAICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    _Parcel.writeTypedValue(_data, request, 0);
                    _data.writeStrongInterface(callback);
                    // Flag 1 is IBinder.FLAG_ONEWAY. transact returns without waiting for the
                    // service, so no reply Parcel is obtained and the caller never sees an
                    // exception thrown on the service side.
                    this.mRemote.transact(14, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public AIResponse query(AIRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    _Parcel.writeTypedValue(_data, request, 0);
                    this.mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    return (AIResponse) _Parcel.readTypedValue(_reply, AIResponse.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public int type() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public String api() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public int bind(IAIClient client, AIRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    // The client binder is written before the request, and onTransact reads them
                    // in exactly this order. Swapping the two writes would break decoding on the
                    // service side.
                    _data.writeStrongInterface(client);
                    _Parcel.writeTypedValue(_data, request, 0);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public int unbind(String client, AIRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    // Unlike bind, this call identifies the client by a string rather than by a
                    // binder.
                    _data.writeString(client);
                    _Parcel.writeTypedValue(_data, request, 0);
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAIAbility
            public long version() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAIAbility.DESCRIPTOR);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Helpers for possibly null Parcelables: each value is prefixed with an int flag, 1 when an
     * object follows and 0 for null.
     */
    public static class _Parcel {
        static Object readTypedValue(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }

        static void writeTypedValue(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // The flag is read first. A null request written as a single 0 comes back as null
            // without calling the creator. A 1 makes the creator read the object's fields that
            // follow it.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * The flags are passed through to writeToParcel: 0 for arguments, 1 for return values.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int flags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
