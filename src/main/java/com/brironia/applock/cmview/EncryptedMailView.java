/*
 * Builds its two children in code instead of from a layout: a full-width e-mail field with a
 * confirm button below it. The router's current e-mail handler is bound to the field once, in the
 * constructor, so a later change of handler does not reach an existing view. The listener only
 * hears the click and reads the text back through getMailAddress.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brironia.applock.R;
import com.brironia.applock.input.KeyboardHider;
import com.brironia.applock.lockscreen.PasswordScreenRouter;

/**
 * The security e-mail form: an address field, pre-filled by the current lock-screen callback, and a
 * confirm button that tells the listener.
 */
public class EncryptedMailView extends LinearLayout {

    private final EditText mailEdit;
    private MailViewListener listener;

    public EncryptedMailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mailEdit = new EditText(context);
        mailEdit.setHint(R.string.encrypt_mail_hint);
        // The e-mail variation asks the keyboard for an address layout.
        mailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addView(mailEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button confirm = new Button(context);
        confirm.setText(R.string.sure);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set do nothing.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        addView(confirm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        PasswordScreenRouter.getInstance().getEmailHandler().bindEmailField(mailEdit);
    }

    public void setMailViewListener(MailViewListener listener) {
        this.listener = listener;
    }

    public String getMailAddress() {
        // An empty field gives an empty string; null comes back only when the editable itself is
        // null.
        return mailEdit.getText() == null ? null : mailEdit.getText().toString();
    }

    /** Hides the keyboard on a touch, as the other e-mail screens do. */
    public void handleTouch(MotionEvent ev, KeyboardHider keyboardHider) {
        // The field's window token tells the hider which window's keyboard to close.
        keyboardHider.hideKeyboardOnTouch(ev, mailEdit.getWindowToken());
    }
}
