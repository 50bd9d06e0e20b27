/*
 * Receiving side of SecretMasterCallback: subclasses implement the four callbacks, and onTransact
 * unpacks each incoming Binder call into one of them. Codes 1 to 4 map to onProgress,
 * onFileResult, onDone and onError, so the sending side must use the same codes and argument
 * order. asInterface returns the local object in the same process and a SecretMasterCallbackProxy
 * wrapper otherwise.
 */
package com.brironia.applock.secret;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SecretMasterCallbackStub extends Binder implements SecretMasterCallback
{
  public SecretMasterCallbackStub()
  {
    // Registering under this descriptor is what lets queryLocalInterface in asInterface return
    // this object directly within the same process.
    attachInterface(this, "com.brironia.applock.secret.ISecretMasterCallbackBinder");
  }

  public static SecretMasterCallback asInterface(IBinder obj)
  {
    if (obj == null) {
      return null;
    }
    IInterface iin = obj.queryLocalInterface("com.brironia.applock.secret.ISecretMasterCallbackBinder");
    if (((iin != null) && (iin instanceof SecretMasterCallback))) {
      return ((SecretMasterCallback)iin);
    }
    return new SecretMasterCallbackProxy(obj);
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
        data.enforceInterface("com.brironia.applock.secret.ISecretMasterCallbackBinder");
        // The ints are read left to right as Java evaluates arguments: total, index, then a flag.
        // A nonzero flag means a SecretInfo follows in the parcel, and zero passes null.
        onProgress(data.readInt(), data.readInt(), data.readInt() != 0 ? SecretInfo.CREATOR.createFromParcel(data): null);
        reply.writeNoException();
        handled = true;
        break;
      case 2:
        data.enforceInterface("com.brironia.applock.secret.ISecretMasterCallbackBinder");
        onFileResult(data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0 ? SecretInfo.CREATOR.createFromParcel(data): null);
        reply.writeNoException();
        handled = true;
        break;
      case 3:
        data.enforceInterface("com.brironia.applock.secret.ISecretMasterCallbackBinder");
        onDone();
        reply.writeNoException();
        handled = true;
        break;
      case 4:
        data.enforceInterface("com.brironia.applock.secret.ISecretMasterCallbackBinder");
        onError(data.readInt());
        reply.writeNoException();
        handled = true;
        break;
      case INTERFACE_TRANSACTION:
        reply.writeString("com.brironia.applock.secret.ISecretMasterCallbackBinder");
        handled = true;
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
    }
    return handled;
  }
}
