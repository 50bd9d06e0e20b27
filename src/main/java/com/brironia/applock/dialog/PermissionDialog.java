/*
 * Wraps a platform Dialog around one inflated layout and offers chained setters for its title,
 * message, optional custom content and two buttons, each returning the same instance. Every view
 * is looked up once in the constructor and kept, so each setter only changes a view that is
 * already attached to the dialog. A caller sets the parts, calls build() so that a touch outside
 * closes the dialog, then calls show(). dismiss() and the dismiss listener go straight to the
 * inner Dialog.
 */
package com.brironia.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brironia.applock.R;

/**
 * A dialog with a title, a body and up to two buttons, set up by chained calls and then shown.
 */
public class PermissionDialog {
    private final Dialog dialog;
    private final View root;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentFrame;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public PermissionDialog(Context context) {
        dialog = new Dialog(context);
        // The no-title feature has to be requested before the setContentView call below, or the
        // platform throws; it keeps the window's own title bar off the layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the size attributes on the layout's root are not applied.
        root = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
        titleView = (TextView) root.findViewById(R.id.permission_title);
        messageView = (TextView) root.findViewById(R.id.permission_message);
        contentFrame = (FrameLayout) root.findViewById(R.id.permission_content);
        positiveButton = (TextView) root.findViewById(R.id.permission_positive);
        negativeButton = (TextView) root.findViewById(R.id.permission_negative);
        dialog.setContentView(root);
    }

    public PermissionDialog setTitle(int titleRes) {
        titleView.setText(titleRes);
        return this;
    }

    public PermissionDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public PermissionDialog setMessage(String message) {
        messageView.setText(message);
        // The message view is made visible here, so a message shows whatever visibility the layout
        // gives it.
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    /** The body that explains why usage access is asked for. */
    public PermissionDialog setupContent() {
        return setMessage(dialog.getContext().getString(R.string.material_content));
    }

    public PermissionDialog setContentView(View view) {
        // This replaces the content rather than adding to it: only the last view passed is shown,
        // at full width and as tall as it needs.
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame.setVisibility(View.VISIBLE);
        return this;
    }

    public PermissionDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return button(positiveButton, textRes, listener);
    }

    public PermissionDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return button(negativeButton, textRes, listener);
    }

    private PermissionDialog button(TextView button, int textRes, View.OnClickListener listener) {
        button.setText(textRes);
        button.setOnClickListener(listener);
        // Setting a button also makes it visible, so a button that is never set keeps the layout's
        // visibility.
        button.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * This returns void, so it ends a chain and has to be called on its own line.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /** Ends the set-up: the dialog is ready to show. */
    public PermissionDialog build() {
        dialog.setCanceledOnTouchOutside(true);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
