package com.brironia.applock.monitor;

import android.content.Context;

/**
 * 监控生命周期
 */
public interface MonitorLifecycle {

    /**
     * Creates the monitor.
     */
    public void onCreate(Context context);

    /**
     * Start starts the monitor.
     */
    public void onStart();

    /**
     * Stops the monitor.
     */
    public void onDestroy();
}
