/*
 * A caller-side binder proxy for SecretMasterCallback. Each method packs its arguments into a
 * Parcel after the interface token, sends it to the remote object with a fixed transaction code (1
 * progress, 2 file result, 3 done, 4 error), then waits for the reply. The receiving side must
 * read the token and the arguments in the same order, and readException rethrows any exception
 * that side reported. Both parcels are taken from the pool and are always recycled in finally,
 * also when transact throws.
 */
package com.brironia.applock.secret;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SecretMasterCallbackProxy implements SecretMasterCallback
{
	private static final String DESCRIPTOR = "com.brironia.applock.secret.ISecretMasterCallbackBinder";

	private IBinder remote;

	SecretMasterCallbackProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	@Override
	public void onProgress(int total, int index, SecretInfo info) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeInt(total);
			_data.writeInt(index);
			writeInfo(_data, info);
			// Flags 0 makes the call synchronous, so the caller blocks until the remote side
			// returns.
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
		} finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onFileResult(int total, int index, int result, SecretInfo info) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeInt(total);
			_data.writeInt(index);
			_data.writeInt(result);
			writeInfo(_data, info);
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
		} finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onDone() throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
		} finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onError(int errorCode) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeInt(errorCode);
			remote.transact(4, _data, _reply, 0);
			_reply.readException();
		} finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	/** A present info is flagged 1 and written in place; null is flagged 0. */
	private static void writeInfo(Parcel data, SecretInfo info)
	{
		if (info != null)
		{
			// The leading flag lets the reader tell null from a present record before it calls
			// SecretInfo's CREATOR.
			data.writeInt(1);
			info.writeToParcel(data, 0);
		} else
		{
			data.writeInt(0);
		}
	}
}
