/*
 * Reacts to configuration changes by updating the MonitorImpl it was built with. Exit-time and
 * open/close changes are acted on only after that monitor's onCreate has run, while an unlock-type
 * change is always applied.
 */
package com.brironia.applock.monitor;

import android.os.Handler;

final class MonitorConfigListener implements com.brironia.applock.provider.ConfigListener {

    final MonitorImpl monitor;

    MonitorConfigListener(MonitorImpl monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onConfigChanged(String key, final String value) {
        if ((key.equals("exitTime") || key.equals("isAllow")) && monitor.bCreate) {
            monitor.onExitTimeChange();
        } else if (key.equals("bOpen") && monitor.bCreate) {
            // Boolean.valueOf gives true only for "true" in any case, so any other value, null
            // included, closes the monitor.
            if (Boolean.valueOf(value)) {
                MonitorImpl.getIns().open();
            } else {
                MonitorImpl.getIns().close();
            }
        } else if (key.equals("UL")) {
            // The type change runs on the main looper 10 ms later, so the window class is swapped
            // on the main thread. A non-numeric value makes Integer.valueOf throw there.
            new Handler(monitor.mContext.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public final void run() {
                            monitor.mCurrentType = Integer.valueOf(value);
                            monitor.selectWindowClass();
                        }
                    },
                    10);
        }
    }
}
