/*
 * Runs on the looper it is given and turns each FILLED message into a call to the manager's
 * deliverResults; other message codes are ignored.
 */
package com.brironia.applock.applist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ListHandler extends Handler {
    /**
     * The message AppListManager sends when the list is ready.
     */
    static final int FILLED = 1;
    AppListManager manager;

    public ListHandler(AppListManager mgr, Looper looper) {
        super(looper);
        this.manager = mgr;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case FILLED:{
                manager.deliverResults();
                break;
            }
        }
    }
}
