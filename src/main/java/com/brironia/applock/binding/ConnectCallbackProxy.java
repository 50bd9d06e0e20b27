/*
 * Calling side of a ConnectCallback that lives behind a binder, which ConnectStub wraps when the
 * registered callback is not a local object. Each call writes the interface token and package name
 * into a parcel, sends it with the matching transaction code and rethrows any exception the
 * receiving side wrote into the reply.
 */
package com.brironia.applock.binding;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ConnectCallbackProxy implements ConnectCallback {
    private IBinder remote;

    ConnectCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void notifyStart(String pkg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(ConnectCallbackStub.DESCRIPTOR);
            _data.writeString(pkg);
            // Flags 0 make this a two-way call, so it blocks until the receiving side has run
            // notifyStart and replied.
            remote.transact(ConnectCallbackStub.TRANSACTION_notifyStart, _data, _reply, 0);
            _reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }
    @Override
    public final void notifyStop(String pkg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(ConnectCallbackStub.DESCRIPTOR);
            _data.writeString(pkg);
            remote.transact(ConnectCallbackStub.TRANSACTION_notifyStop, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
