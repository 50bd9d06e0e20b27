package com.brironia.applock.monitor;

import android.content.Context;

/**
 * 监控生命周期
 */
public interface MonitorLifecycle {

    /**
     * Creates the mMonitorEng.
     */
    public void onCreate(Context context);

    /**
     * Start starts the mMonitorEng.
     */
    public void onStart();

    /**
     * Stops the mMonitorEng.
     */
    public void onDestory();
}
