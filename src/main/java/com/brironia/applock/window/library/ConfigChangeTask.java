/*
 * Carries an orientation to the main thread and passes it to the monitor's registered window; if
 * no window is registered when it runs, it does nothing.
 */
package com.brironia.applock.window.library;

final class ConfigChangeTask implements Runnable {
    final ScreenMonitor monitor;
    private int orientation;

    ConfigChangeTask(ScreenMonitor monitor, int orientation) {
      this.monitor = monitor;
      this.orientation = orientation;
    }

    @Override
    public final void run()
    {
      if (monitor.mWindow != null) {
          monitor.mWindow.onConfigurationChanged(orientation);
      }
    }
}
