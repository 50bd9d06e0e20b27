/*
 * Polls the current orientation every 100 ms on the monitor thread while a window is registered.
 * When it differs from the orientation the window recorded, it hands the new value to the main
 * thread as a ConfigChangeTask.
 */
package com.brironia.applock.window.library;

import android.os.Handler;

final class OrientationWatcher implements Runnable {
    private Handler handler;

    final ScreenMonitor monitor;
    OrientationWatcher(ScreenMonitor monitor, Handler handler)
    {
      this.monitor = monitor;
      this.handler = handler;
    }

    public final void run()
    {
      synchronized (ScreenMonitor.LOCK) {
          if ( this.monitor.mWindow == null) {
           return;
          }
          int orientation = this.monitor.mContext.getResources().getConfiguration().orientation;
        if (orientation != this.monitor.mWindow.getOrientation()) {
         this.monitor.mMainHandler.post(new ConfigChangeTask(monitor,orientation));
        }
        // The poll is rescheduled only after the null check, so polling ends once the window is
        // cleared.
        handler.postDelayed(this, 100L);
      }
    }
}
