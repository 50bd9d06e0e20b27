/*
 * Base for a thread that runs its own Looper and feeds queued jobs to WorkerHandler. WorkerHandler
 * calls the three hooks on this thread for each item and when the queue empties.
 */
package com.brironia.applock.secret.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brironia.applock.secret.SecretInfo;

public abstract class SecretWorkerThread extends Thread {

	private Handler handler;

	Context context;

	public SecretWorkerThread(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new WorkerHandler(this);
		Looper.loop();
	}

	public final Handler getHandler() {
		// Polls every 20 ms until run has created the handler. The thread must already be started,
		// or this loop never ends.
		while (handler == null) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return handler;
	}

	protected abstract void onItemStarted(int total, int index, SecretInfo info);

	protected abstract void onItemFinished(int total, int index, SecretInfo info);

	protected abstract void onQueueIdle();
}
