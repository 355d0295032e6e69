/*
 * Defines a one-way Binder callback that carries state updates as a Bundle. CallbackProxy parcels
 * an optional Bundle behind a presence flag and sends it with FLAG_ONEWAY. Stub.onTransact reads
 * the flag and Bundle back and calls onStateUpdate. If the transaction returns false, the proxy
 * hands the Bundle to a static default implementation when one has been set.
 */
package com.xiaomi.xms.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Core service callback interface.
 */
public interface IXmsServiceCallback extends IInterface {

	void onStateUpdate(Bundle stateInfo) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	abstract class Stub extends Binder implements IXmsServiceCallback {
		private static final String DESCRIPTOR = "com.xiaomi.xms.core.IXmsServiceCallback";
		/**
		 * onTransact and CallbackProxy must both use this single code.
		 */
		static final int TRANSACTION_onStateUpdate = 1;

		public Stub() {
			// After this, asInterface in the same process returns this object, so updates arrive
			// as direct calls.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IXmsServiceCallback interface, generating a proxy if needed.
		 */
		public static IXmsServiceCallback asInterface(IBinder binder) {
			if ((binder == null)) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IXmsServiceCallback))) {
				return ((IXmsServiceCallback) iin);
			}
			// Binders from another process are wrapped in a new proxy on every call.
			return new CallbackProxy(binder);
		}

		public static IXmsServiceCallback getDefaultImpl() {
			return CallbackProxy.defaultImpl;
		}

		public static boolean setDefaultImpl(IXmsServiceCallback impl) {
			// Setting the default a second time throws; passing null first returns false.
			if (CallbackProxy.defaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			} else if (impl != null) {
				CallbackProxy.defaultImpl = impl;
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
				case TRANSACTION_onStateUpdate: {
					data.enforceInterface(DESCRIPTOR);
					Bundle _arg0;
					// A nonzero flag means a Bundle follows; zero delivers null to onStateUpdate.
					if ((0 != data.readInt())) {
						_arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					// The call is one-way and writes no reply.
					this.onStateUpdate(_arg0);
					return true;
				}
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class CallbackProxy implements IXmsServiceCallback {
			/**
			 * This field is shared by all CallbackProxy instances.
			 */
			public static IXmsServiceCallback defaultImpl;
			private IBinder remote;

			CallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onStateUpdate(Bundle stateInfo) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if ((stateInfo != null)) {
						data.writeInt(1);
						stateInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// The sender does not wait, so errors thrown inside the remote onStateUpdate
					// are not seen here.
					boolean _status = remote.transact(Stub.TRANSACTION_onStateUpdate, data, null, IBinder.FLAG_ONEWAY);
					if (!_status && IXmsServiceCallback.Stub.getDefaultImpl() != null) {
						IXmsServiceCallback.Stub.getDefaultImpl().onStateUpdate(stateInfo);
					}
				} finally {
					data.recycle();
				}
			}
		}
	}

	/**
	 * A no-op implementation: onStateUpdate ignores its input and asBinder returns null.
	 */
	class Default implements IXmsServiceCallback {

		@Override
		public void onStateUpdate(Bundle stateInfo) {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
