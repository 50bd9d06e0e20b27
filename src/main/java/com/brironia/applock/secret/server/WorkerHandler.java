/*
 * Runs encrypt and restore jobs one message at a time. It counts items as they are queued and as
 * they run, and reports progress as an index out of a total. When the counts meet, both reset, the
 * owner is told the queue is idle, and a cancel is scheduled that quits the Looper unless new work
 * arrives first.
 */
package com.brironia.applock.secret.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.util.LogUtils;

final class WorkerHandler extends Handler {

	final SecretWorkerThread owner;

	/** quantity of all elements done */
	private int doneCount;

	/** quantity of elements queued */
	private int pendingCount;

	WorkerHandler(SecretWorkerThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final synchronized boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		if (msg.obj instanceof SecretInfo && msg.obj != null) {
			pendingCount++;
		}

		// 1: encrypt, 2: restore, 3: cancel
		if (3 == msg.what) {
			removeMessages(1);
			removeMessages(2);
		} else {
			removeMessages(3);
		}

		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}

		if (msg.what == 3) {
			Looper.myLooper().quit();
			return;
		}

		SecretInfo info = (SecretInfo) msg.obj;
		if (info == null) {
			return;
		}

		// Counting before onItemStarted makes the index 1-based: in a batch of three, items report
		// 1 of 3, 2 of 3 and 3 of 3.
		doneCount++;

		owner.onItemStarted(pendingCount, doneCount, info);

		// 10 remains only when the factory returns no worker object, and that case is not logged.
		int result = 10;
		boolean logResult = true;

		switch (msg.what) {
		case 1:
			SecretEncryptor encryptor = SecretCodecFactory.getInstance(owner.context)
					.getEncryptor(info.arithmetic, info.fileFormat);
			if (null != encryptor) {
				result = encryptor.encrypt(info);
			} else {
				logResult = false;
			}
			break;
		case 2:
			SecretDecryptor decryptor = SecretCodecFactory.getInstance(owner.context)
					.getDecryptor(info.arithmetic, info.fileFormat);
			if (null != decryptor) {
				result = decryptor.decrypt(info);
			} else {
				logResult = false;
			}
			break;
		default:
			result = 12;
			break;
		}

		if (logResult && result != 0) {
			LogUtils.log("SecretMaster", "-->ERROR_CODE: " + result + "<---\n" + info.toString());
		}

		// The result is stored on info before onItemFinished so the owner can read it there.
		info.result = result;
		owner.onItemFinished(pendingCount, doneCount, info);

		// under the lock that queuing takes, so an item queued meanwhile is neither lost from the
		// count nor removed by the cancel
		synchronized (this) {
			if (doneCount == pendingCount) {// all items had been proceeded
				doneCount = 0;
				pendingCount = 0;
				owner.onQueueIdle();
				final int CANCEL_INTERVAL = 1000 * 60 * 2;// 2 minute
				sendEmptyMessageDelayed(3, CANCEL_INTERVAL);
			}
		}

	}
}
