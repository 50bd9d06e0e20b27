/*
 * Binder callback told when an event starts or stops for a package.
 */
package com.brironia.applock.binding;

import android.os.IInterface;
import android.os.RemoteException;

public interface ConnectCallback extends IInterface {
    void notifyStart(String pkg) throws RemoteException;
    void  notifyStop(String pkg) throws RemoteException;
}
