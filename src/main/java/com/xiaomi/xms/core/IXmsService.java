/*
 * Defines the Binder interface for a service object with bind, unbind, one-way event tracking and
 * a blocking query about a method exception. Stub.asInterface returns the local object within the
 * same process and a ServiceProxy otherwise. The proxy writes the descriptor and the arguments
 * into a Parcel and transacts under this interface's own codes, and Stub.onTransact checks the
 * descriptor, reads the arguments and calls the implementation. A false transact result makes the
 * proxy repeat the call on a static default implementation, which can be set only once.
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
 * The service interface.
 */
public interface IXmsService extends IInterface {

	/**
	 * The map is written with writeMap and read back as a HashMap, so its contents must be types a
	 * Parcel can write.
	 */
	void trackEvent(Map eventParams) throws RemoteException;

	void bind() throws RemoteException;

	void unbind() throws RemoteException;

	/**
	 * This is the only call here that waits for an answer; the boolean travels as an int, 1 or 0.
	 */
	boolean handleMethodException(Bundle methodInfo) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	abstract class Stub extends Binder implements IXmsService {
		private static final String DESCRIPTOR = "com.xiaomi.xms.core.IXmsService";
		/**
		 * These numbers belong to this interface alone; trackEvent is 4 here but 3 in IXmsCore,
		 * and each proxy must use its own Stub's constants.
		 */
		static final int TRANSACTION_bind = 1;
		static final int TRANSACTION_unbind = 2;
		static final int TRANSACTION_handleMethodException = 3;
		static final int TRANSACTION_trackEvent = 4;

		public Stub() {
			// Once attached, queryLocalInterface returns this object, so same-process callers skip
			// the proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IXmsService interface, generating a proxy if needed.
		 */
		public static IXmsService asInterface(IBinder binder) {
			if ((binder == null)) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IXmsService))) {
				return ((IXmsService) iin);
			}
			// A null binder returns null earlier; any other non-local binder gets a fresh proxy.
			return new ServiceProxy(binder);
		}

		public static IXmsService getDefaultImpl() {
			return ServiceProxy.defaultImpl;
		}

		/**
		 * Throws if a default already exists, including for a null argument; a null first argument
		 * returns false without storing anything.
		 */
		public static boolean setDefaultImpl(IXmsService impl) {
			if (ServiceProxy.defaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			} else if (impl != null) {
				ServiceProxy.defaultImpl = impl;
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
				case TRANSACTION_bind: {
					data.enforceInterface(DESCRIPTOR);
					this.bind();
					return true;
				}
				case TRANSACTION_unbind: {
					data.enforceInterface(DESCRIPTOR);
					this.unbind();
					return true;
				}
				case TRANSACTION_handleMethodException: {
					data.enforceInterface(DESCRIPTOR);
					Bundle _arg0;
					// The proxy writes 1 or 0 ahead of the Bundle, and any nonzero value here
					// means a Bundle follows.
					if ((0 != data.readInt())) {
						_arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					boolean _result = this.handleMethodException(_arg0);
					// The marker has to precede the int result, because the proxy calls
					// readException before readInt.
					reply.writeNoException();
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
				case TRANSACTION_trackEvent: {
					data.enforceInterface(DESCRIPTOR);
					// This stub's class loader is used to recreate any Parcelable values inside
					// the map.
					Map map = data.readHashMap(this.getClass().getClassLoader());
					this.trackEvent(map);
					return true;
				}
				default: {
					// Unknown codes fall through to Binder.onTransact, which returns false for
					// them.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class ServiceProxy implements IXmsService {
			/**
			 * One static field is shared by every ServiceProxy and is consulted only after a
			 * transaction returns false.
			 */
			public static IXmsService defaultImpl;
			private IBinder remote;

			ServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void bind() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The one-way flag means bind returns without waiting, and a failure in the
					// remote bind is not reported back.
					boolean _status = remote.transact(Stub.TRANSACTION_bind, data, null, IBinder.FLAG_ONEWAY);
					if (!_status && IXmsService.Stub.getDefaultImpl() != null) {
						IXmsService.Stub.getDefaultImpl().bind();
					}
				} finally {
					data.recycle();
				}
			}

			@Override
			public void unbind() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = remote.transact(Stub.TRANSACTION_unbind, data, null, IBinder.FLAG_ONEWAY);
					if (!_status && IXmsService.Stub.getDefaultImpl() != null) {
						IXmsService.Stub.getDefaultImpl().unbind();
					}
				} finally {
					data.recycle();
				}
			}

			@Override
			public boolean handleMethodException(Bundle methodInfo) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if ((methodInfo != null)) {
						data.writeInt(1);
						methodInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					boolean _status = remote.transact(Stub.TRANSACTION_handleMethodException, data, reply, 0);
					if (!_status && IXmsService.Stub.getDefaultImpl() != null) {
						// The delegate's answer is returned directly, and the finally block still
						// recycles both parcels.
						return IXmsService.Stub.getDefaultImpl().handleMethodException(methodInfo);
					}
					reply.readException();
					// Any nonzero int reads as true, matching the 1 or 0 that onTransact writes.
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void trackEvent(Map eventParams) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeMap throws for a value a Parcel cannot write, and the finally block
					// still recycles the data parcel.
					data.writeMap(eventParams);
					boolean _status = remote.transact(Stub.TRANSACTION_trackEvent, data, null, IBinder.FLAG_ONEWAY);
					if (!_status && IXmsService.Stub.getDefaultImpl() != null) {
						IXmsService.Stub.getDefaultImpl().trackEvent(eventParams);
					}
				} finally {
					data.recycle();
				}
			}
		}
	}

	/**
	 * These do-nothing versions have bind and unbind do nothing, handleMethodException report
	 * false and asBinder return null.
	 */
	class Default implements IXmsService {

		@Override
		public void trackEvent(Map eventParams) {
		}

		@Override
		public void bind() {
		}

		@Override
		public void unbind() {
		}

		@Override
		public boolean handleMethodException(Bundle methodInfo) {
			return false;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
