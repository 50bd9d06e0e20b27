/*
 * Queues batches of encrypt and restore requests on two worker threads, one per direction, which
 * handle items one at a time and report through the callback stored for that direction. Workers
 * quit on their own after idling, so each call restarts its worker if it is no longer alive.
 */
package com.brironia.applock.secret.server;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.SecretMasterCallback;
import com.brironia.applock.secret.SecretMasterStub;
import com.brironia.applock.secret.server.db.SecretDao;
import com.brironia.applock.secret.server.db.SqliteSecretDao;

import java.io.File;
import java.util.List;

public class SecretMasterImpl extends SecretMasterStub {

	private EncryptThread encryptThread;

	private RestoreThread restoreThread;

	Context context;

	ContentResolver resolver;

	SecretMasterCallback encryptCallback;

	SecretMasterCallback restoreCallback;

	public SecretMasterImpl(Context context) {
		super();
		this.context = context;

		// At construction, every record getAllSecrets returns is deleted together with its secret
		// file, if that file exists.
		SecretDao dao = new SqliteSecretDao(context);
		List<SecretInfo> all = dao.getAllSecrets();
		for (int i = 0; i < all.size(); i++) {
			SecretInfo info = all.get(i);
			dao.deleteSecret(info.id);
			File file = new File(info.encryptPath);
			if (file.exists()) {
				file.delete();
			}
		}
		resolver = context.getContentResolver();
	}

	@Override
	public final void encrypt(SecretInfo[] inputs, SecretMasterCallback callback) {
		// Only one callback is kept per direction. A second call replaces it, and items still
		// queued from the first call report to the new one.
		encryptCallback = callback;

		/* thread nay tu hoan thanh khi ko lam gi them */
		if (encryptThread == null || !encryptThread.isAlive()) {
			encryptThread = new EncryptThread(this, context);
			encryptThread.start();
		}

		// The whole batch is queued under the worker's lock, so the worker can't find its queue
		// idle, and report done, between two items of it.
		Message msg;
		// getHandler waits until the new thread has created its handler, so no message is sent
		// before the worker's Looper exists.
		Handler worker = encryptThread.getHandler();
		synchronized (worker) {
			for (int i = 0; i < inputs.length; i++) {
				msg = Message.obtain();
				msg.what = 1; // encrypt
				msg.obj = inputs[i];
				worker.sendMessage(msg);
			}
		}
	}

	@Override
	public final void decrypt(SecretInfo[] inputs, SecretMasterCallback callback) {
		restoreCallback = callback;

		/* thread nay tu hoan thanh khi ko lam gi them */
		if (restoreThread == null || !restoreThread.isAlive()) {
			restoreThread = new RestoreThread(this, context);
			restoreThread.start();
		}

		// The whole batch is queued under the worker's lock, so the worker can't find its queue
		// idle, and report done, between two items of it.
		Message msg;
		Handler worker = restoreThread.getHandler();
		synchronized (worker) {
			for (int i = 0; i < inputs.length; i++) {
				msg = Message.obtain();
				msg.what = 2; // restore
				msg.obj = inputs[i];
				worker.sendMessage(msg);
			}
		}
	}

	@Override
	public final void cancel() {
		if (restoreThread != null && restoreThread.isAlive()) {
			restoreThread.getHandler().sendEmptyMessage(3); // cancel
			// Dropping the reference makes the next encrypt or decrypt start a fresh thread, even
			// while the old one finishes its current item.
			restoreThread = null;
		}

		if (encryptThread != null && encryptThread.isAlive()) {
			encryptThread.getHandler().sendEmptyMessage(3); // cancel
			encryptThread = null;
		}
	}
}
