package com.ralsarex.mobile72.js.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface (AIDL shape) of one IM connection that RemoteChatService hands to its clients.
 */
public interface IImConnection extends IInterface {

	abstract class Stub extends Binder implements IImConnection {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.js.im.IImConnection";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
