/*
 * Receiving side of ConnectCallback: decodes incoming transactions and calls the subclass's
 * notifyStart or notifyStop with the package name. The descriptor and codes must match what
 * ConnectCallbackProxy writes, and unknown codes fall through to Binder's default handling.
 */
package com.brironia.applock.binding;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ConnectCallbackStub extends Binder implements ConnectCallback {
    /**
     * Shared with the proxy's interface token and with ConnectStub's queryLocalInterface lookup.
     */
    static final String DESCRIPTOR = "com.brironia.applock.binder.IConnectCallback";

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_notifyStart: {
                // enforceInterface throws SecurityException when the caller's token differs from
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                String pkg;
                pkg = data.readString();
                this.notifyStart(pkg);
                // Written after notifyStart returns, so the proxy's readException sees success.
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_notifyStop: {
                data.enforceInterface(DESCRIPTOR);
                String pkg;
                pkg = data.readString();
                this.notifyStop(pkg);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Codes are FIRST_CALL_TRANSACTION plus 0 and 1; the proxy sends these same constants.
     */
    static final int TRANSACTION_notifyStart = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_notifyStop = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
