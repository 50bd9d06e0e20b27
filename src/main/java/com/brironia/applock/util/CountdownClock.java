/*
 * Counts down a fixed span on the thread whose Looper the handler is bound to. start stamps the
 * wall-clock start and posts a tick. Each tick computes the time left from that stamp, reports it
 * through onTick, and reposts itself one interval later; when nothing is left, a finish message
 * triggers onFinish.
 */
package com.brironia.applock.util;

import android.os.Handler;
import android.os.Message;

public abstract class CountdownClock extends Handler {

    private static final int MSG_TICK = 1;

    private static final int MSG_FINISH = 2;

    private static final int MSG_STOP = 3;

    private long startTime;

    private long totalMillis;

    private long intervalMillis;

    /**
     * Creates a clock counting down the given total time, ticking once a second.
     */
    public CountdownClock(long totalMillis) {
        super();
        // Totals below 10 ms are rejected with a RuntimeException.
        if (totalMillis < 10) {
            throw new RuntimeException("CountdownClock cannot count 10 or less ! -_-");
        }
        this.totalMillis = totalMillis;
        long intervalMillis = 1000;
        if (intervalMillis <= 0) {
            throw new RuntimeException("CountdownClock cannot surpport when intervel equals 0 or less !");
        }
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_TICK: {
            // Time left is recomputed from the wall clock rather than decremented, so late ticks
            // do not drift. For example, with 5000 ms total, a tick at 1200 ms elapsed reports
            // 3800, and one at 5010 ms posts the finish message instead of calling onTick.
            long elapsed = System.currentTimeMillis() - startTime;
            long leftMillis = elapsed < totalMillis ? totalMillis - elapsed : 0;
            if (leftMillis > 0) {
                onTick(leftMillis);
                sendMessageDelayed(obtainMessage(MSG_TICK), intervalMillis);
            } else {
                sendEmptyMessage(MSG_FINISH);
            }
            break;
        }
        case MSG_FINISH: {
            onFinish();
            break;
        }
        case MSG_STOP: {
            // Removing pending ticks ends the cycle without calling onFinish.
            removeMessages(MSG_TICK);
            break;
        }
        default :
            break;
        }
    }

    /**
     * Calls to provide a count down.
     *
     * @param millisRemaining time left in milliseconds
     */
    protected abstract void onTick(long millisRemaining);

    /**
     * Invoked when countdown is finish.
     */
    protected abstract void onFinish();

    /**
     * Start to countdown the time.
     */
    public final void start() {
        startTime = System.currentTimeMillis();
        sendEmptyMessage(MSG_TICK);
    }
}
