/*
 * Binder interface for the died-monitor service with the usual Stub and proxy pair. The service
 * implements Stub, whose onTransact unpacks each call by transaction code and dispatches to the
 * local method. A client wraps a received IBinder with asInterface and gets a MonitorProxy that
 * marshals arguments into Parcels. Every call starts with the DESCRIPTOR token, which onTransact
 * checks with enforceInterface, so both sides must agree on that string and on the three
 * transaction codes.
 */
package com.pelvitec.asimov.update.poll;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDiedMonitor extends IInterface {

    public int getPid() throws RemoteException;

	public void setBinder(IBinder clientBinder) throws RemoteException;

	public void setBlock(boolean isBlocked) throws RemoteException;

	public static abstract class Stub extends Binder implements IDiedMonitor {
		private static final String DESCRIPTOR = "com.pelvitec.asimov.update.poll.IDiedMonitor";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION: getPid is +0, setBinder +1 and setBlock
		 * +2, and proxy and stub must use the same numbers.
		 */
		static final int TRANSACTION_setBinder = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_getPid = (IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_setBlock = (IBinder.FIRST_CALL_TRANSACTION + 2);

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDiedMonitor interface, generating a
		 * proxy if needed.
		 */
		public static IDiedMonitor asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process the binder is the Stub itself, so it is returned directly and
			// calls skip Parcel marshalling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && (iin instanceof IDiedMonitor)) {
				return ((IDiedMonitor) iin);
			}
			return new MonitorProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers a descriptor query without checking an interface token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getPid:
				data.enforceInterface(DESCRIPTOR);
				int tpid = this.getPid();
				reply.writeNoException();
				reply.writeInt(tpid);
				return true;
			case TRANSACTION_setBinder:
				data.enforceInterface(DESCRIPTOR);
				IBinder b = data.readStrongBinder();
				this.setBinder(b);
				reply.writeNoException();
				return true;
			case TRANSACTION_setBlock:
				data.enforceInterface(DESCRIPTOR);
				int b1 = data.readInt();
				// Booleans travel as ints: any nonzero value means true, matching the proxy's 1 or
				// 0 encoding.
				this.setBlock((boolean)(b1 != 0));
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class MonitorProxy implements IDiedMonitor {
			private IBinder mRemote;

			MonitorProxy(IBinder remote) {
				mRemote = remote;
			}


			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		
			public int getPid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getPid, data, reply, 0);
					// Rethrows on this side an exception the remote side wrote into the reply in
					// place of writeNoException.
					reply.readException();
					return reply.readInt();
			    } finally {
			    	// Parcels come from a shared pool and are returned to it whether or not the
			    	// call throws.
			    	reply.recycle();
			        data.recycle();
			    }
			}
			@Override
			public void setBinder(IBinder binder) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(binder);
					mRemote.transact(Stub.TRANSACTION_setBinder, data, reply, 0);
					reply.readException();
			    } finally {
			    	reply.recycle();
			        data.recycle();
			    }
			}
			@Override
			public void setBlock(boolean isBlocked) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(isBlocked ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setBlock, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
