/*
 * Collects dialog settings in a DialogParams and turns them into a CustomDialog in create. Each
 * setter fills fields and returns the builder for chaining. Button labels come from fixed string
 * resources, so callers supply only the listener. create copies each non-null setting into the new
 * dialog's controller, which applies them when the dialog is first created, and sets the cancel
 * behaviour on the dialog itself.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.brironia.applock.R;

public final class DialogBuilder {

    private final DialogParams params;
    /**
     * Theme handed to every CustomDialog this builder creates; set once in the constructor.
     */
    private int theme;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
        this.theme = R.style.AlertDialog;
    }

    /**
     * The title comes from a string resource; create applies it only when it is non-null.
     */
    public final DialogBuilder withEncryptedEmailTitle() {
        this.params.title = this.params.context.getText(R.string.encrypted_email);
        return this;
    }

    /**
     * The label is always the R.string.sure text; a null listener still shows the button.
     */
    public final DialogBuilder setPositiveButton(DialogInterface.OnClickListener onClickListener) {
        this.params.positiveText = this.params.context.getText(R.string.sure);
        this.params.positiveListener = onClickListener;
        return this;
    }

    public final DialogBuilder setNegativeButton(DialogInterface.OnClickListener onClickListener) {
        this.params.negativeText = this.params.context.getText(R.string.back);
        this.params.negativeListener = onClickListener;
        return this;
    }

    /**
     * Turns off both back-key cancel and touch-outside cancel, because create drives both from
     * this one flag.
     */
    public final DialogBuilder setNotCancelable() {
        this.params.cancelable = false;
        return this;
    }

    /**
     * Also clears hasCustomPadding, so create takes the unpadded setCustomView path.
     */
    public final DialogBuilder setCustomView(View view) {
        this.params.customView = view;
        this.params.hasCustomPadding = false;
        return this;
    }

    public final CustomDialog create() {
        // The controller is reached through the dialog's package-visible field before onCreate
        // runs, so the calls below only store values that setupContent applies later.
        CustomDialog dialog = new CustomDialog(this.params.context, this.theme);
        DialogParams p = this.params;
        DialogController controller = dialog.controller;
        if (p.title != null) {
            controller.setTitle(p.title);
        }
        if (p.message != null) {
            controller.setMessage(p.message);
        }
        if (p.positiveText != null) {
            // With a null listener the button gets no message, so a click only dismisses the
            // dialog (positiveDismiss defaults to true).
            controller.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveText, p.positiveListener, null);
            controller.positiveDismiss = p.positiveDismiss;
            // setupContent applies highlight colour before warning colour, so warning wins when
            // both flags are set.
            if (p.positiveHighlight) {
                controller.setButtonHighlight(DialogInterface.BUTTON_POSITIVE);
            }
            if (p.positiveWarning) {
                controller.setButtonWarning(DialogInterface.BUTTON_POSITIVE);
            }
        }
        if (p.negativeText != null) {
            controller.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeText, p.negativeListener, null);
            controller.negativeDismiss = p.negativeDismiss;
            if (p.negativeHighlight) {
                controller.setButtonHighlight(DialogInterface.BUTTON_NEGATIVE);
            }
            if (p.negativeWarning) {
                controller.setButtonWarning(DialogInterface.BUTTON_NEGATIVE);
            }
        }
        if (p.customView != null) {
            if (p.hasCustomPadding) {
                controller.setCustomViewWithPadding(p.customView, p.paddingLeft, p.paddingTop, p.paddingRight, p.paddingBottom);
            } else {
                controller.setCustomView(p.customView);
            }
        }
        // Touch-outside cancel follows the same cancelable flag.
        dialog.setCancelable(this.params.cancelable);
        dialog.setCanceledOnTouchOutside(this.params.cancelable);
        dialog.setOnCancelListener(this.params.cancelListener);
        // A key listener is set only when one was given.
        if (this.params.keyListener != null) {
            dialog.setOnKeyListener(this.params.keyListener);
        }
        return dialog;
    }
}
