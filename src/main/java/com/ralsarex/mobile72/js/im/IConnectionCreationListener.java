package com.ralsarex.mobile72.js.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface (AIDL shape) of a client listening for RemoteChatService's new connections.
 * asInterface gives the local listener or a proxy to one in another process.
 */
public interface IConnectionCreationListener extends IInterface {

	abstract class Stub extends Binder implements IConnectionCreationListener {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.js.im.IConnectionCreationListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IConnectionCreationListener asInterface(final IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IConnectionCreationListener) {
				return (IConnectionCreationListener) local;
			}
			return new IConnectionCreationListener() {
				@Override
				public IBinder asBinder() {
					return obj;
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
