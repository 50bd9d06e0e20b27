/*
 * Binder interface to a service that encrypts or decrypts a batch of SecretInfo entries, reports
 * through SecretMasterCallback, and can cancel the running batch.
 */
package com.brironia.applock.secret;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface SecretMaster extends IInterface
{
  public abstract void encrypt(SecretInfo[] infos, SecretMasterCallback callback)
    throws RemoteException;
  public abstract void decrypt(SecretInfo[] infos, SecretMasterCallback callback)
    throws RemoteException;
  public abstract void cancel()
    throws RemoteException;
}
