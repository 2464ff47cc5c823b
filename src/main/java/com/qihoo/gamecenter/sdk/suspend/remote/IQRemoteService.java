/*
 * Defines the cross-process contract for asking whether a package is primary and for pushing a
 * package's login state (qid and access token), using the standard Binder stub and proxy pattern.
 * A service implements Stub, whose onTransact unpacks incoming parcels and calls the
 * implementation. Clients call Stub.asInterface on the IBinder they receive and get either the
 * local object or a Proxy that marshals each call into a parcel. Both sides must agree on the
 * descriptor string, the transaction codes and the order in which arguments are written and read.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQRemoteService extends IInterface {
    public static abstract class Stub extends Binder implements IQRemoteService {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in the same process return this
            // object directly.
            attachInterface(this, "com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
        }

        /**
         * A null binder yields null. Inside the service's own process the local object is returned
         * and parceling is skipped; otherwise calls go through a Proxy.
         */
        public static IQRemoteService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iInterface =
                    obj.queryLocalInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
            if ((iInterface != null) && (iInterface instanceof IQRemoteService)) {
                return (IQRemoteService) iInterface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
                    return true;
                case TRANSACTION_isPrimary: {
                    // enforceInterface checks the token written by Proxy and throws
                    // SecurityException on a mismatch.
                    data.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
                    String _arg0 = data.readString();
                    boolean _result = isPrimary(_arg0);
                    reply.writeNoException();
                    // writeNoException must come before the result because Proxy calls
                    // readException before readInt; true is sent as 1 and false as 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateLoginedState: {
                    data.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
                    // Arguments are read in the order Proxy writes them: package name, qid, access
                    // token.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    this.updateLoginedState(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IQRemoteService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public boolean isPrimary(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
                    _data.writeString(packageName);
                    // Flags 0 makes a blocking two-way call, and readException rethrows any
                    // exception the service reported before the result is read.
                    mRemote.transact(Stub.TRANSACTION_isPrimary, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    // Parcels come from a pool and are recycled in finally even when the call
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void updateLoginedState(String packageName, String qid, String access_token)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
                    _data.writeString(packageName);
                    _data.writeString(qid);
                    _data.writeString(access_token);
                    mRemote.transact(Stub.TRANSACTION_updateLoginedState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION. Changing them or their order breaks calls between
         * builds that disagree.
         */
        static final int TRANSACTION_isPrimary = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_updateLoginedState = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public boolean isPrimary(String packageName) throws RemoteException;

    public void updateLoginedState(String packageName, String qid, String access_token)
            throws RemoteException;
}
