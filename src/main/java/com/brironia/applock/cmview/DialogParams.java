/*
 * Plain holder for the values DialogBuilder collects before create copies them into a dialog. The
 * constructor sets the defaults: both buttons dismiss on click, the dialog is cancelable, with no
 * highlight, warning or custom padding. It also fetches a LayoutInflater from the context. Fields
 * are public and mutable and are written through the builder.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public final class DialogParams {

    public int theme;
    /**
     * Used for string lookups and as the dialog's context; final, so it stays fixed for the
     * builder's life.
     */
    public final Context context;
    public final LayoutInflater inflater;
    public CharSequence title;
    public CharSequence message;
    public boolean cancelable;
    public DialogInterface.OnCancelListener cancelListener;
    public CharSequence positiveText;
    public boolean positiveDismiss;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public boolean negativeDismiss;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnKeyListener keyListener;
    public View customView;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    /**
     * True only when the padding values should be applied to the custom panel.
     */
    public boolean hasCustomPadding;
    public boolean cancelOnTouchOutside;
    public boolean negativeHighlight;
    public boolean positiveHighlight;
    public boolean negativeWarning;
    public boolean positiveWarning;

    public DialogParams(Context context) {
        this.theme = 0;
        this.positiveDismiss = true;
        this.negativeDismiss = true;
        this.hasCustomPadding = false;
        this.cancelOnTouchOutside = true;
        this.negativeHighlight = false;
        this.positiveHighlight = false;
        this.negativeWarning = false;
        this.positiveWarning = false;
        this.context = context;
        this.cancelable = true;
        // context must be non-null, since getSystemService is called on it here.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
