package com.brironia.applock.secret.client;

import android.os.Handler;
import android.os.Message;

import com.brironia.applock.secret.SecretInfo;

/**
 * Runs service results on this handler's thread. The message codes are set by SecretMasterClient.
 */
public abstract class SecretResultHandler extends Handler {

    /** An item is about to be worked on; total is the count of items queued so far. */
    protected abstract void onItemStarted(final int total, final SecretInfo secretInfo);

    /** An item ended with result 0; doneCount counts the items worked on so far. */
    protected abstract void onItemSucceeded(final int doneCount, final SecretInfo secretInfo);

    protected abstract void onFailed(final int errorCode);

    protected abstract void onCompleted();

    static final int ITEM_STARTED = 1;
    static final int ITEM_SUCCEEDED = 2;
    static final int COMPLETE = 3;
    static final int FAIL = 4;


    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        switch (msg.what) {
            case ITEM_STARTED:
                // arg2 is not passed on. Only arg1 reaches onItemStarted.
                this.onItemStarted(msg.arg1, (SecretInfo) msg.obj);
                break;
            case ITEM_SUCCEEDED:
                // Successes report arg2, while ITEM_STARTED reports arg1.
                this.onItemSucceeded(msg.arg2, (SecretInfo) msg.obj);
                break;
            case COMPLETE:
                this.onCompleted();
                break;
            case FAIL:
                // Only the error code from arg1 reaches onFailed. The SecretInfo is not passed.
                this.onFailed(msg.arg1);
                break;
        }
    }
}
