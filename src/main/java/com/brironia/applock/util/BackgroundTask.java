/*
 * Runs a job off the calling thread. execute calls onPreExecute synchronously, runs doInBackground
 * on a new thread, and then posts a message so that onProgressUpdate runs on the handler's thread.
 */
package com.brironia.applock.util;

import android.os.Handler;
import android.os.Message;

public abstract class BackgroundTask {

    abstract public void onPreExecute();

    abstract public void doInBackground();

    abstract public void onProgressUpdate();

    public final void execute() {
        onPreExecute();
        new Thread() {
            @Override
            public final void run() {
                doInBackground();
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this task, so
     * construction must happen on a looper thread or it throws.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            onProgressUpdate();
        }
    };
}
