package com.brironia.applock.secret.client;

import android.os.Handler;
import android.os.Message;

import com.brironia.applock.secret.SecretInfo;

/**
 * Runs service results on this handler's thread. The message codes are set by SecretMasterClient.
 */
public abstract class SecretResultHandler extends Handler {

    protected abstract void onItemDone(final int doneIndex, final SecretInfo secretInfo);

    protected abstract void onItemFailed(final int itemIndex, final SecretInfo secretInfo);

    protected abstract void onFailed(final int errorCode);

    protected abstract void onCompleted();

    static final int ITEM_DONE = 1;
    static final int ITEM_FAILED = 2;
    static final int COMPLETE = 3;
    static final int FAIL = 4;


    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        switch (msg.what) {
            case ITEM_DONE:
                // arg2 is read but not passed on. Only arg1 reaches onItemDone.
                final int doneIndex = msg.arg1;
                final int indexTotal = msg.arg2;
                final SecretInfo doneSecretInfo = (SecretInfo) msg.obj;
                this.onItemDone(doneIndex, doneSecretInfo);
                break;
            case ITEM_FAILED:
                // Item failures report arg2 as the index, while ITEM_DONE reports arg1.
                final int itemIndex = msg.arg2;
                final SecretInfo itemSecretInfo = (SecretInfo) msg.obj;
                this.onItemFailed(itemIndex, itemSecretInfo);
                break;
            case COMPLETE:
                this.onCompleted();
                break;
            case FAIL:
                // Only the error code from arg1 reaches onFailed. The SecretInfo is not passed.
                final int failedError = msg.arg1;
                final SecretInfo failedSecretInfo = (SecretInfo) msg.obj;
                this.onFailed(failedError);
                break;
        }
    }
}
