/*
 * Dialog whose layout, buttons and scrolling are run by a DialogController made in the
 * constructor. setTitle and setCustomView pass through to the controller, onCreate has it build
 * the content, and key presses go to its scroll view first. show does nothing when the owning
 * Activity is already finishing, so a late show call is dropped instead of opening a window.
 */
package com.brironia.applock.cmview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brironia.applock.R;

public class CustomDialog extends Dialog implements DialogInterface {

    /**
     * Package-visible so DialogBuilder.create can configure the controller directly before the
     * dialog is first shown.
     */
    DialogController controller;
    private Context mContext;

    protected CustomDialog(Context context) {
        this(context, R.style.AlertDialog);
    }

    protected CustomDialog(Context context, int themeResId) {
        super(context, themeResId);

        // The controller keeps this dialog as its DialogInterface, which it hands over with
        // dismiss messages.
        this.controller = new DialogController(this, getWindow(), context);

        mContext = context;
    }

    @Override
    public void show() {
        // Stays true for a null or non-Activity context, so those dialogs always show.
        boolean active = true;
        if (this.mContext != null) {
            if ((this.mContext instanceof Activity)) {
                active = !((Activity)this.mContext).isFinishing();
            }
        }
        if (active) {
            super.show();
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        // The controller stores the title until setupContent builds the title view, and updates
        // the view if it already exists.
        this.controller.setTitle(text);
    }

    public final void setCustomView(View view) {
        this.controller.setCustomView(view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is built at first creation, so every setting made before show reaches the
        // views.
        this.controller.setupContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are offered to the message scroll view first; only keys it does not consume reach
        // the default handling.
        if (this.controller.onScrollKeyDown(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.controller.onScrollKeyUp(event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
