/*
 * Defines the Binder interface for a core object that hands out IXmsService instances, takes them
 * back and records events. A caller turns an IBinder into an IXmsCore with Stub.asInterface. In
 * the same process that returns the object itself; otherwise it returns a CoreProxy. The proxy
 * writes the descriptor token and the arguments into a Parcel and sends them under a numbered
 * code, and Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * concrete method. Only getXmsService blocks for a reply; the other two calls are one-way. When a
 * transaction returns false, the proxy repeats the call on one process-wide default
 * implementation, which can be set once through setDefaultImpl.
 */
package com.xiaomi.xms.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Core service interface.
 */
public interface IXmsCore extends IInterface {

	/**
	 * The map is sent with Parcel.writeMap and arrives as a HashMap, so its keys and values must
	 * be types a Parcel can write.
	 */
	void trackEvent(String eventType, String eventName, Map eventParams) throws RemoteException;

	void releaseXmsService(IXmsService service) throws RemoteException;

	/**
	 * Get an IXmsService.
	 *
	 * @param activityInfo info bundle sent to the core, may be null.
	 * @param callback     a callback instance for listening to state updates.
	 */
	IXmsService getXmsService(Bundle activityInfo, IXmsServiceCallback callback) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	abstract class Stub extends Binder implements IXmsCore {
		/**
		 * The proxy writes this string first in every request, enforceInterface checks it, and
		 * INTERFACE_TRANSACTION returns it, so both processes must use the same value.
		 */
		private static final String DESCRIPTOR = "com.xiaomi.xms.core.IXmsCore";
		/**
		 * The proxy and onTransact must agree on these codes; renumbering only one side sends a
		 * call to the wrong method.
		 */
		static final int TRANSACTION_getXmsService = 1;
		static final int TRANSACTION_releaseXmsService = 2;
		static final int TRANSACTION_trackEvent = 3;

		public Stub() {
			// Registering under the descriptor lets queryLocalInterface find this object, so
			// asInterface in the same process returns it directly and no parceling takes place.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IXmsCore interface, generating a proxy if needed.
		 */
		public static IXmsCore asInterface(IBinder binder) {
			if ((binder == null)) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IXmsCore))) {
				return ((IXmsCore) iin);
			}
			// Each call wraps a remote binder in a new proxy.
			return new IXmsCore.Stub.CoreProxy(binder);
		}

		public static IXmsCore getDefaultImpl() {
			return IXmsCore.Stub.CoreProxy.defaultImpl;
		}

		/**
		 * A second call throws even when the argument is null; a null argument on the first call
		 * returns false and leaves the field unset.
		 */
		public static boolean setDefaultImpl(IXmsCore impl) {
			if (IXmsCore.Stub.CoreProxy.defaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			} else if (impl != null) {
				IXmsCore.Stub.CoreProxy.defaultImpl = impl;
				return true;
			}
			return false;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getXmsService: {
					data.enforceInterface(DESCRIPTOR);
					Bundle activityInfo = null;
					// A leading int says whether a Bundle follows, and any nonzero value means it
					// does; the proxy writes 1 or 0.
					if ((0 != data.readInt())) {
						activityInfo = android.os.Bundle.CREATOR.createFromParcel(data);
					}
					IXmsServiceCallback callback = IXmsServiceCallback.Stub.asInterface(data.readStrongBinder());
					IXmsService _result = this.getXmsService(activityInfo, callback);
					// The no-exception marker must come before the result, because the proxy's
					// readException consumes it before reading the binder.
					reply.writeNoException();
					reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
					return true;
				}
				case TRANSACTION_releaseXmsService: {
					data.enforceInterface(DESCRIPTOR);
					IXmsService instance = IXmsService.Stub.asInterface(data.readStrongBinder());
					// The call is one-way, so nothing is written to the reply.
					this.releaseXmsService(instance);
					return true;
				}
				case TRANSACTION_trackEvent: {
					data.enforceInterface(DESCRIPTOR);
					String eventType = data.readString();
					String eventName = data.readString();
					// Reading with this class's loader lets Parcelable values in the map be
					// recreated.
					Map map = data.readHashMap(this.getClass().getClassLoader());
					this.trackEvent(eventType, eventName, map);
					return true;
				}
				default: {
					// Binder.onTransact handles the framework's own codes and returns false for
					// any other, and the proxy reads that false as its fallback signal.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class CoreProxy implements IXmsCore {
			/**
			 * This field is shared by every CoreProxy and is read on each failed transaction.
			 */
			public static IXmsCore defaultImpl;
			private IBinder remote;

			CoreProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public IXmsService getXmsService(Bundle activityInfo, IXmsServiceCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IXmsService _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if ((activityInfo != null)) {
						data.writeInt(1);
						activityInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
					// Flag 0 makes the call block until the reply parcel is filled.
					boolean _status = remote.transact(Stub.TRANSACTION_getXmsService, data, reply, 0);
					if (!_status && IXmsCore.Stub.getDefaultImpl() != null) {
						// Returning here still runs the finally block, so both parcels are
						// recycled.
						return IXmsCore.Stub.getDefaultImpl().getXmsService(activityInfo, callback);
					}
					// This rethrows any exception the remote side wrote in place of the
					// no-exception marker.
					reply.readException();
					_result = IXmsService.Stub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void releaseXmsService(IXmsService service) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((((service != null)) ? (service.asBinder()) : (null)));
					// FLAG_ONEWAY with a null reply returns without waiting, so errors thrown by
					// the remote release never reach the caller.
					boolean _status = remote.transact(Stub.TRANSACTION_releaseXmsService, data, null, IBinder.FLAG_ONEWAY);
					if (!_status && IXmsCore.Stub.getDefaultImpl() != null) {
						IXmsCore.Stub.getDefaultImpl().releaseXmsService(service);
					}
				} finally {
					data.recycle();
				}
			}

			@Override
			public void trackEvent(String eventType, String eventName, Map eventParams) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(eventType);
					data.writeString(eventName);
					data.writeMap(eventParams);
					boolean _status = remote.transact(Stub.TRANSACTION_trackEvent, data, null, IBinder.FLAG_ONEWAY);
					if (!_status && IXmsCore.Stub.getDefaultImpl() != null) {
						IXmsCore.Stub.getDefaultImpl().trackEvent(eventType, eventName, eventParams);
					}
				} finally {
					data.recycle();
				}
			}
		}
	}

	/**
	 * These are no-op versions: the void methods do nothing, getXmsService returns null and
	 * asBinder returns null.
	 */
	class Default implements IXmsCore {

		@Override
		public void trackEvent(String eventType, String eventName, Map eventParams) {
		}

		@Override
		public void releaseXmsService(IXmsService service) {
		}

		@Override
		public IXmsService getXmsService(Bundle activityInfo, IXmsServiceCallback callback) {
			return null;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
