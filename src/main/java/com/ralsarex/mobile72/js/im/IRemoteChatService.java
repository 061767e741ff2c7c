package com.ralsarex.mobile72.js.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface (AIDL shape) of RemoteChatService: its connections and the listeners told about
 * new ones, and its notifications. Stub is implemented by the service and answers calls coming
 * from other processes.
 */
public interface IRemoteChatService extends IInterface {

	IImConnection createConnection() throws RemoteException;

	List getActiveConnections() throws RemoteException;

	void addConnectionCreatedListener(IConnectionCreationListener listener) throws RemoteException;

	void removeConnectionCreatedListener(IConnectionCreationListener listener) throws RemoteException;

	void dismissNotifications() throws RemoteException;

	void dismissChatNotification(long userId) throws RemoteException;

	abstract class Stub extends Binder implements IRemoteChatService {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.js.im.IRemoteChatService";
		static final int TRANSACTION_createConnection = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getActiveConnections = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_addConnectionCreatedListener = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_removeConnectionCreatedListener = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_dismissNotifications = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_dismissChatNotification = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code < TRANSACTION_createConnection || code > TRANSACTION_dismissChatNotification) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_createConnection:
				IImConnection connection = createConnection();
				reply.writeNoException();
				reply.writeStrongBinder(connection != null ? connection.asBinder() : null);
				return true;
			case TRANSACTION_getActiveConnections:
				List connections = getActiveConnections();
				reply.writeNoException();
				reply.writeList(connections);
				return true;
			case TRANSACTION_addConnectionCreatedListener:
				addConnectionCreatedListener(IConnectionCreationListener.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_removeConnectionCreatedListener:
				removeConnectionCreatedListener(IConnectionCreationListener.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_dismissNotifications:
				dismissNotifications();
				break;
			default:
				dismissChatNotification(data.readLong());
				break;
			}
			reply.writeNoException();
			return true;
		}
	}
}
