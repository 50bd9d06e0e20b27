/*
 * Receiving side of Connect: attaches itself under its descriptor and decodes the register
 * transaction into a call to registerCallback. The incoming binder becomes the local callback
 * object when it lives in this process, a ConnectCallbackProxy otherwise, or null when none was
 * sent.
 */
package com.brironia.applock.binding;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ConnectStub extends Binder implements Connect {
    private static final String DESCRIPTOR = "com.brironia.applock.binder.IConnect";

    public ConnectStub() {
        // Makes queryLocalInterface on this binder with DESCRIPTOR return this object, so
        // in-process callers skip parcelling.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_registerCallback: {
                // Throws SecurityException when the caller's interface token differs from
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                IBinder binder = data.readStrongBinder();
                ConnectCallback callback;
                if (binder == null) {
                    callback = null;
                } else {
                    // Use the local object when in-process, otherwise a proxy
                    IInterface local = binder.queryLocalInterface(ConnectCallbackStub.DESCRIPTOR);
                    // Example: a callback created in this process is a ConnectCallbackStub, so it
                    // is used directly; one from another process only has a binder and gets a
                    // proxy.
                    callback = local instanceof ConnectCallback ? (ConnectCallback) local : new ConnectCallbackProxy(binder);
                }
                this.registerCallback(callback);
                // Sent after registerCallback returns, so the caller learns that registration
                // succeeded.
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Must match the code the calling side uses for registerCallback.
     */
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
