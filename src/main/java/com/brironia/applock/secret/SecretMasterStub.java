/*
 * Service side of SecretMaster: a subclass supplies encrypt, decrypt and cancel, and onTransact
 * checks the interface token and then turns each incoming transaction into one of those calls.
 * asInterface gives callers the local object in the same process, or wraps a remote binder in
 * SecretMasterProxy.
 */
package com.brironia.applock.secret;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SecretMasterStub extends Binder implements SecretMaster
{
  public SecretMasterStub()
  {
    attachInterface(this, "com.brironia.applock.secret.ISecretMasterBinder");
  }

  public static SecretMaster asInterface(IBinder binder)
  {
    IInterface iin;
    if (binder == null) {
      return null;
    }
    iin = binder.queryLocalInterface("com.brironia.applock.secret.ISecretMasterBinder");
    if (((iin != null) && (iin instanceof SecretMaster))) {
      return ((SecretMaster)iin);
    }
    return new SecretMasterProxy(binder);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled;
    switch (code)
    {
      case 1:
      {
        data.enforceInterface("com.brironia.applock.secret.ISecretMasterBinder");
        // The array is rebuilt with SecretInfo.CREATOR to match the proxy's writeTypedArray. The
        // callback binder is wrapped through SecretMasterCallbackStub.asInterface, so the service
        // can call it whether it is local or remote.
        encrypt(data.createTypedArray(SecretInfo.CREATOR), SecretMasterCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        handled = true;
        break;
      }
      case 2:
      {
        data.enforceInterface("com.brironia.applock.secret.ISecretMasterBinder");
        decrypt(data.createTypedArray(SecretInfo.CREATOR), SecretMasterCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        handled = true;
        break;
      }
      case 3:
      {
        data.enforceInterface("com.brironia.applock.secret.ISecretMasterBinder");
        cancel();
        reply.writeNoException();
        handled = true;
        break;
      }
      // Answers a descriptor query with the interface name without calling any service method.
      case IBinder.INTERFACE_TRANSACTION:
      {
        reply.writeString("com.brironia.applock.secret.ISecretMasterBinder");
        handled = true;
        break;
      }
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
    }
    return handled;
  }
}
