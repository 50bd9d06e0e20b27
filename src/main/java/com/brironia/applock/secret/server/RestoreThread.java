/*
 * Runs restore jobs on a worker thread and passes each step to the restore callback held by the
 * SecretMasterImpl that created it. The field is read at every event, so the callback set by the
 * latest decrypt call gets the whole batch. After a successful image or video restore, the
 * restored path is also inserted into the media store and a media scan is requested for it.
 */
package com.brironia.applock.secret.server;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.brironia.applock.secret.SecretInfo;

final class RestoreThread extends SecretWorkerThread {

	final SecretMasterImpl owner;

	public RestoreThread(SecretMasterImpl owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected final void onItemStarted(int total, int index, SecretInfo info) {
		// With no restore callback set, progress is dropped. A RemoteException is logged and
		// processing goes on.
		if (null != owner.restoreCallback) {
			try {
				owner.restoreCallback.onProgress(total, index, info);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onItemFinished(int total, int index, SecretInfo info) {
		// Media store registration sits inside this null check and after onFileResult, so it
		// happens only when a callback is set and that call did not throw.
		if (null != owner.restoreCallback) {
			try {
				owner.restoreCallback.onFileResult(total, index, info.result, info);

				/*
				* Add decrypted media to Android Media Store
				*/
				switch (info.fileFormat) {
					case 1: // image
						if (info.result == 0) {
							// originPath is the final path chosen by SecretDecryptor and may carry
							// a rename suffix such as a(1).jpg. The MIME type is fixed per format,
							// not read from the file.
							ContentValues mediaValues = new ContentValues(2);
							mediaValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
							mediaValues.put(MediaStore.MediaColumns.DATA, info.originPath);
							owner.resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									mediaValues);

							/*
							* Force refresh media database
							*/
							owner.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + info.originPath)));
						}
						break;
					case 2: // video
						if (info.result == 0) {
							ContentValues mediaValues = new ContentValues(2);
							mediaValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
							mediaValues.put(MediaStore.MediaColumns.DATA, info.originPath);
							owner.resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									mediaValues);

							/*
							* Force refresh media database
							*/
							owner.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.parse("file://" + info.originPath)));
						}
						break;
					default:
						/*
						 * Nothing to do because the document is not media
						 */
						break;
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onQueueIdle() {
		if (null != owner.restoreCallback) {
			try {
				owner.restoreCallback.onDone();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
