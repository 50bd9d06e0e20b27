/*
 * Client side of SecretMaster. Each call writes the interface token and its arguments into a
 * parcel and makes a blocking transact: code 1 for encrypt, 2 for decrypt, 3 for cancel. Any
 * exception the service wrote into the reply is rethrown. Both parcels are recycled in finally, so
 * they go back to the pool even when the call fails.
 */
package com.brironia.applock.secret;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SecretMasterProxy implements SecretMaster
{

	private IBinder remote;
	
	SecretMasterProxy(IBinder remote)
	{
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	@Override
	public void encrypt(SecretInfo[] info, SecretMasterCallback callback) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.brironia.applock.secret.ISecretMasterBinder");
			_data.writeTypedArray(info, 0);
			// The callback travels as its binder, which lets the service call back into this
			// process; a null callback is sent as a null binder.
			_data.writeStrongBinder(callback != null? callback.asBinder(): null);
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
		} finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void decrypt(SecretInfo[] info, SecretMasterCallback callback) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.brironia.applock.secret.ISecretMasterBinder");
			_data.writeTypedArray(info, 0);
			_data.writeStrongBinder(callback != null? callback.asBinder(): null);
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
		} finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void cancel()
		throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.brironia.applock.secret.ISecretMasterBinder");
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
		} finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}
}
