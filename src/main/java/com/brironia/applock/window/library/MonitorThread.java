package com.brironia.applock.window.library;

import android.os.Handler;
import android.os.Looper;

/**
 * Looper thread; handler and task exist only once run has started.
 */
final class MonitorThread extends Thread {
    final ScreenMonitor monitor;
    MonitorThread(ScreenMonitor monitor)
    {
      this.monitor = monitor;
      setName("Monitor screen");
    }

    public final void run()
    {
      Looper.prepare();
      Looper.myLooper();
      this.handler = new Handler();
      this.task = new OrientationWatcher(monitor, this.handler);
      setPriority(Thread.MIN_PRIORITY);
      Looper.loop();
    }

    public final void startMonitor()
    {
      // Waits until run has created the handler and then the task, so a call made right after
      // start still posts its task. task is volatile, so this loop sees run's writes.
      while (this.task == null) {
        try {
          Thread.sleep(1L);
        } catch (InterruptedException ignored) {
        }
      }
      this.handler.postDelayed(this.task, 100L);
    }

    public final void stopMonitor()
    {
      while (this.task == null) {
        try {
          Thread.sleep(1L);
        } catch (InterruptedException ignored) {
        }
      }
      this.handler.removeCallbacks(this.task);
    }

  private volatile OrientationWatcher task;
  private Handler handler;
}
