/*
 * Defines a Binder IPC contract with two calls that carry Bundle requests: auth, a one-way call
 * that answers through a callback binder, and syncAuth, a blocking call that returns a Bundle. A
 * client wraps a service binder with Stub.asInterface and gets a Proxy, which writes each call
 * into a Parcel and transacts it. The service's Stub subclass unpacks that Parcel in onTransact
 * and dispatches to its own auth or syncAuth. Both sides write and read Bundles through
 * ParcelHelper, so the marker format must match on each end.
 */
package com.xiaomi.xms.auth;

public interface IAuthService extends android.os.IInterface
{
  /** Default implementation for IAuthService. */
  public static class Default implements com.xiaomi.xms.auth.IAuthService
  {
    @Override public void auth(android.os.Bundle request, com.xiaomi.xms.auth.IAuthServiceCallback callback) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.Bundle syncAuth(android.os.Bundle request) throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.xiaomi.xms.auth.IAuthService
  {
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.xiaomi.xms.auth.IAuthService interface,
     * generating a proxy if needed.
     */
    public static com.xiaomi.xms.auth.IAuthService asInterface(android.os.IBinder binder)
    {
      if ((binder==null)) {
        return null;
      }
      // If the binder lives in this process and was attached with the same descriptor, the object
      // itself is returned and calls skip parceling; otherwise a Proxy forwards them across
      // processes.
      android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.xiaomi.xms.auth.IAuthService))) {
        return ((com.xiaomi.xms.auth.IAuthService)iin);
      }
      return new com.xiaomi.xms.auth.IAuthService.Stub.Proxy(binder);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Only application-defined codes carry the interface token; system codes such as
      // INTERFACE_TRANSACTION are handled without it, and a token mismatch makes enforceInterface
      // throw.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_auth:
        {
          android.os.Bundle _arg0;
          _arg0 = (android.os.Bundle) ParcelHelper.readParcelable(data, android.os.Bundle.CREATOR);
          com.xiaomi.xms.auth.IAuthServiceCallback _arg1;
          _arg1 = com.xiaomi.xms.auth.IAuthServiceCallback.Stub.asInterface(data.readStrongBinder());
          // No reply is written because the proxy sends this code with FLAG_ONEWAY and a null
          // reply parcel, so any result must go through the callback.
          this.auth(_arg0, _arg1);
          return true;
        }
        case TRANSACTION_syncAuth:
        {
          android.os.Bundle _arg0;
          _arg0 = (android.os.Bundle) ParcelHelper.readParcelable(data, android.os.Bundle.CREATOR);
          android.os.Bundle _result = this.syncAuth(_arg0);
          // The exception header must come before the payload because Proxy.syncAuth calls
          // readException before reading the Bundle.
          reply.writeNoException();
          ParcelHelper.writeParcelable(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements com.xiaomi.xms.auth.IAuthService
    {
      private android.os.IBinder binder;

      Proxy(android.os.IBinder remote)
      {
        binder = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return binder;
      }
      @Override
      public void auth(android.os.Bundle request, com.xiaomi.xms.auth.IAuthServiceCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          ParcelHelper.writeParcelable(_data, request, 0);
          _data.writeStrongInterface(callback);
          // One-way: transact returns without waiting for the service, so failures inside the
          // service do not surface to this caller.
          binder.transact(Stub.TRANSACTION_auth, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public android.os.Bundle syncAuth(android.os.Bundle request) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.Bundle _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          ParcelHelper.writeParcelable(_data, request, 0);
          binder.transact(Stub.TRANSACTION_syncAuth, _data, _reply, 0);
          // Rethrows an exception that the remote side recorded in the reply, before any Bundle is
          // read.
          _reply.readException();
          _result = (android.os.Bundle) ParcelHelper.readParcelable(_reply, android.os.Bundle.CREATOR);
        }
        finally {
          // Both parcels are returned to the pool even when transact or reading throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION; Proxy and Stub must use the same values, or
     * each call is dispatched to the wrong method.
     */
    static final int TRANSACTION_auth = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_syncAuth = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  /**
   * Interface for client-side IPC.
   */
  public void auth(android.os.Bundle request, com.xiaomi.xms.auth.IAuthServiceCallback callback) throws android.os.RemoteException;
  public android.os.Bundle syncAuth(android.os.Bundle request) throws android.os.RemoteException;
  public static final String DESCRIPTOR = "com.xiaomi.xms.auth.IAuthService";
  public static final String SERVICE_NAME = "auth";

  public static abstract class ParcelHelper {

    /**
     * Reads the int marker written by writeParcelable: 0 means null and consumes nothing more,
     * while any other value lets the creator read the Bundle that follows.
     */
    private static Object readParcelable(android.os.Parcel parcel, android.os.Parcelable.Creator creator) {
      int code = parcel.readInt();
      if (code != 0) {
        return creator.createFromParcel(parcel);
      }

      return null;
    }

    /**
     * A marker lets null be sent: a null request becomes the single int 0, while a Bundle becomes
     * 1 followed by its own data, which readParcelable reverses.
     */
    private static void writeParcelable(android.os.Parcel parcel, android.os.Parcelable parcelable, int flags) {
      if (parcelable != null) {
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, flags);
      }
      else {
        parcel.writeInt(0);
      }
    }

  }
}
