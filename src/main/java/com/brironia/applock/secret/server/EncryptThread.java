/*
 * An encryption worker that passes the per-item hooks of SecretWorkerThread to the owner's
 * encryptCallback: progress before each file, the result after it, and onDone when the queue runs
 * empty. Every hook does nothing when no callback is set. A RemoteException from the callback is
 * printed and swallowed, so the worker keeps going.
 */
package com.brironia.applock.secret.server;

import android.content.Context;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.brironia.applock.secret.SecretInfo;

final class EncryptThread extends SecretWorkerThread {
	
	final SecretMasterImpl owner;

	public EncryptThread(SecretMasterImpl owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected final void onItemStarted(int total, int index, SecretInfo info) {
		if (owner.encryptCallback != null) {
			try {
				owner.encryptCallback.onProgress(total, index, info);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onItemFinished(int total, int index, SecretInfo info) {
		if (owner.encryptCallback != null) {
			try {
				// The media-store removal below runs only inside the callback check and only after
				// this call returns, so it happens only when a callback is set and this call
				// doesn't throw. Rows are matched by their DATA path against originPath, and only
				// for result 0.
				owner.encryptCallback.onFileResult(total, index, info.result, info);
				// Successfully hidden images and videos are removed from the media store
				switch (info.fileFormat) {
				case 1:
					if(info.result == 0){
						String[] whereArgs = new String[] { info.originPath };
						owner.resolver.delete(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Images.ImageColumns.DATA + "=?",
								whereArgs);
					} 
					break;
				case 2:
					if(info.result == 0){
						String[] whereArgs = new String[] { info.originPath };
						owner.resolver.delete(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Video.VideoColumns.DATA + "=?",
								whereArgs);
					}
					break;
				default:
					break;
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onQueueIdle() {
		if (owner.encryptCallback != null) {
			try {
				owner.encryptCallback.onDone();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
