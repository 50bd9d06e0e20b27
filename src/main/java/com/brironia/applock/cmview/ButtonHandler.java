/*
 * Main-thread side of DialogController's button and dismiss messages. A click listener is called
 * with the dialog this handler was built with and the button constant.
 */
package com.brironia.applock.cmview;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * DialogController's handler: delivers a button click (what = BUTTON_POSITIVE / BUTTON_NEGATIVE,
 * obj = the button's listener) and the dismissal (what = MSG_DISMISS_DIALOG, obj = the dialog).
 */
final class ButtonHandler extends Handler {

    private final DialogInterface dialog;

    ButtonHandler(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what, BUTTON_NEUTRAL included, matches no case and is ignored.
        switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
                ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                break;
            case DialogController.MSG_DISMISS_DIALOG:
                ((DialogInterface) msg.obj).dismiss();
                break;
        }
    }
}
