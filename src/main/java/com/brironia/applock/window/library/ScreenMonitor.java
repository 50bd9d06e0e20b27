/*
 * Process-wide singleton that owns a background thread watching the screen orientation for one
 * registered window at a time. register and unRegister swap the window under LOCK, the same lock
 * the watcher holds while it reads the window, and they start or stop the polling.
 */
package com.brironia.applock.window.library;

import android.content.Context;
import android.os.Handler;

public class ScreenMonitor {
    public static ScreenMonitor mScreenMonitor;

    public static final Object LOCK = new Object();

    IXWindow mWindow;

    Context mContext;

    private MonitorThread mThread;

    Handler mMainHandler;

    private ScreenMonitor(Context aContext) {
        mContext = aContext;

        mMainHandler = new Handler(aContext.getMainLooper());

        mThread = new MonitorThread(this);
        mThread.start();
    }

    /**
     * The first call's context is kept for the life of the instance, and contexts passed to later
     * calls are ignored.
     */
    public static synchronized ScreenMonitor getIns(Context aContext) {
        if (mScreenMonitor == null) {
            mScreenMonitor = new ScreenMonitor(aContext);
        }
        return mScreenMonitor;
    }

    public void register(IXWindow aView) {
        synchronized (LOCK) {
            mWindow = aView;
            if (mThread != null) {
                mThread.startMonitor();
            }
        }
    }

    public void unRegister() {
        synchronized (LOCK) {
            mWindow = null;
            if (mThread != null) {
                mThread.stopMonitor();
            }
        }
    }

}
