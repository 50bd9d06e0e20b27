package com.brironia.applock.secret;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface SecretMasterCallback extends IInterface
{
  public abstract void onProgress(int index, int total, SecretInfo info)
    throws RemoteException;
  public abstract void onFileResult(int index, int total, int result, SecretInfo info)
    throws RemoteException;
  public abstract void onDone()
    throws RemoteException;
  public abstract void onError(int errorCode)
    throws RemoteException;
}
