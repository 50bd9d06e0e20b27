/*
 * Binder callback that a SecretMaster reports to: per-file progress and results with the batch
 * total and index, a final onDone, and onError with a code.
 */
package com.brironia.applock.secret;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface SecretMasterCallback extends IInterface
{
  public abstract void onProgress(int total, int index, SecretInfo info)
    throws RemoteException;
  public abstract void onFileResult(int total, int index, int result, SecretInfo info)
    throws RemoteException;
  public abstract void onDone()
    throws RemoteException;
  public abstract void onError(int errorCode)
    throws RemoteException;
}
