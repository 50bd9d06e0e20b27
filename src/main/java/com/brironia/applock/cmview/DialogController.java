/*
 * Holds a dialog's title, message, button and custom-view settings and builds the window content
 * from them in setupContent, which CustomDialog calls from onCreate. Setters called earlier only
 * store values; setTitle and setMessage called later also update the built views. Both buttons
 * share one click listener, which sends the clicked button's prepared Message and, unless that
 * button's dismiss flag is off, a dismiss message to the handler. The shown buttons decide the
 * footer: a single button gets the single-button background and the divider hides, and with none
 * the panel hides. The static mCustomLayoutId is shared by all instances and used up by the next
 * setupContent.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brironia.applock.R;
import com.brironia.applock.util.DensityUtils;

public final class DialogController {

    private Context context;
    /**
     * The dialog itself; sent as obj with the dismiss message.
     */
    final DialogInterface dialogInterface;
    private final Window window;

    private CharSequence titleText;
    private CharSequence messageText;
    private ScrollView scrollView;

    private TextView messageView;

    private TextView titleView;

    private CharSequence positiveText;
    /**
     * Prepared in setButton with the listener as obj; each click sends a copy from Message.obtain,
     * so this one can be copied again on the next click.
     */
    Message positiveMessage;

    private CharSequence negativeText;
    Message negativeMessage;
    private View customView;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Found in setupContent and null before it; buttonClickListener tells the buttons apart by
     * identity.
     */
    TextView positiveButton;
    TextView negativeButton;

    /**
     * setupContent reads these once to pick text colours, so changing them after creation does not
     * recolour the buttons.
     */
    public boolean negativeHighlight = false;
    public boolean positiveHighlight = false;
    public boolean negativeWarning = false;
    public boolean positiveWarning = false;

    private View centerLineView;

    private boolean hasCustomPadding = false;

    // layout id that replaces the default dialog layout once, then is reset
    private static int mCustomLayoutId = 0;

    /**
     * Whether a click on each button also dismisses the dialog; DialogBuilder copies these from
     * DialogParams, where both default to true.
     */
    boolean positiveDismiss = true;
    boolean negativeDismiss = true;

    /**
     * Made in the constructor before any setButton call, because setButton obtains its messages
     * from it; it receives both the button messages and MSG_DISMISS_DIALOG.
     */
    Handler handler;

    /**
     * dismiss starts true, so a button without a message, or any other view, still dismisses the
     * dialog.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {

            Message m = null;
            boolean dismiss = true;
            if ((v == positiveButton) && (positiveMessage != null)) {
                m = Message.obtain(positiveMessage);
                dismiss = positiveDismiss;
            } else if ((v == negativeButton) && (negativeMessage != null)) {
                m = Message.obtain(negativeMessage);
                dismiss = negativeDismiss;
            }

            if (m != null) {
                // Delivers the click to the button's listener through the handler
                m.sendToTarget();
            }
            if (dismiss) {
                handler.obtainMessage(MSG_DISMISS_DIALOG, dialogInterface).sendToTarget();
            }
        }
    };

    static final int MSG_DISMISS_DIALOG = 1;

    /**
     * Depth-first search for any view that reports itself as a text editor, children scanned last
     * to first. setupContent uses it to decide whether the window may take the soft keyboard.
     */
    private static boolean hasEditTextChild(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if ((view instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup)view;
            int childCount = viewGroup.getChildCount();
            while (childCount > 0) {
                childCount--;
                if (hasEditTextChild(viewGroup.getChildAt(childCount))) {
                    return true;
                }
            }
        }
        return false;
    }

    public DialogController(DialogInterface dialogInterface, Window window, Context context) {
        this.context = context;
        this.dialogInterface = dialogInterface;
        this.window = window;
        this.handler = new ButtonHandler(dialogInterface);
    }

    /**
     * Must run after every setter meant to show, since it reads the stored texts, flags and custom
     * view once. requestFeature has to come before setContentView, which would otherwise make the
     * window throw.
     */
    public final void setupContent() {
        this.window.requestFeature(Window.FEATURE_NO_TITLE);
        if ((customView == null) || !hasEditTextChild(customView)) {
            // Keeps the window from interacting with the soft input method
            this.window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (mCustomLayoutId != 0) {
            this.window.setContentView(mCustomLayoutId);
        } else {
            this.window.setContentView(R.layout.my_alert_dialog);
        }
        // Reset after use so a layout id set for one dialog does not carry over to the next.
        mCustomLayoutId = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = window.getWindowManager().getDefaultDisplay();

        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Screens wider than 720 px get a fixed 300 dp, other screens above 240x320 get their
        // width minus 24 dp, and smaller ones use the full width. Example: 1080 px at density 3.0
        // gives 300 * 3.0 = 900 px.
        if ((deviceWidth > 240) && (deviceHeight > 320)) {
            // If the screen is large
            if (deviceWidth > 720) {
                layoutParams.width = ((int)(density * 300.0F));
            } else {
                // Sets the width of the popup layout
                layoutParams.width = (deviceWidth - DensityUtils.dpToPx(context, 24.0F));
            }
        } else {
            layoutParams.width = deviceWidth;
        }
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        scrollView = ((ScrollView)window.findViewById(R.id.scrollView));
        // Kept non-focusable; key scrolling is driven from the dialog through onScrollKeyDown and
        // onScrollKeyUp.
        scrollView.setFocusable(false);

        // Init message view
        this.messageView = ((TextView)window.findViewById(R.id.message));
        // The message is set only when both the view and the text exist; the scroll view
        // background is cleared in that case only.
        if ((this.messageView != null) && (messageText != null)) {
            this.messageView.setText(messageText);
            // Clears the background of the message area
            window.findViewById(R.id.scrollView).setBackgroundDrawable(null);
        }
        positiveButton = ((TextView)window.findViewById(R.id.button1));
        // Listener and colours are applied before the visibility check, so the button is wired
        // even when it ends up hidden.
        positiveButton.setOnClickListener(buttonClickListener);
        if (this.positiveHighlight) {
            positiveButton.setTextColor(context.getResources().getColor(R.color.dialog_button_press));
        }
        if (this.positiveWarning) {
            positiveButton.setTextColor(context.getResources().getColor(R.color.dialog_button_warning));
        }
        // bit 1: positive button shown, bit 2: negative button shown
        int shownButtons = 0;

        // A null or empty label hides the button.
        if (TextUtils.isEmpty(positiveText)) {
            this.positiveButton.setVisibility(View.GONE);
        } else {
            this.positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            shownButtons = 1;
        }
        this.negativeButton = ((TextView)window.findViewById(R.id.button2));
        if (this.negativeHighlight) {
            this.negativeButton.setTextColor(context.getResources().getColor(R.color.dialog_button_press));
        }
        if (this.negativeWarning) {
            negativeButton.setTextColor(context.getResources().getColor(R.color.dialog_button_warning));
        }
        this.negativeButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(negativeText)) {
            this.negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            // shownButtons ends as 0 (none), 1 (positive), 2 (negative) or 3 (both).
            shownButtons |= 2;
        }
        this.centerLineView = window.findViewById(R.id.center_line);
        // A single button gets the single-button background and the divider is hidden. With both
        // buttons (3) the layout defaults stay.
        if (shownButtons == 1) {
            positiveButton.setBackgroundResource(R.drawable.alert_dialog_single_btn_selector);
            negativeButton.setVisibility(View.GONE);
            centerLineView.setVisibility(View.GONE);
        } else if (shownButtons == 2) {
            negativeButton.setBackgroundResource(R.drawable.alert_dialog_single_btn_selector);
            positiveButton.setVisibility(View.GONE);
            centerLineView.setVisibility(View.GONE);
        }
        this.titleView = ((TextView)window.findViewById(R.id.alertTitle));
        // With a null or empty title the view is hidden, and a later setTitle only writes text
        // into the hidden view.
        boolean hasTitle = !TextUtils.isEmpty(this.titleText);
        if (hasTitle) {
            this.titleView.setText(this.titleText);
        } else {
            this.titleView.setVisibility(View.GONE);
        }
        View buttonPanel = window.findViewById(R.id.buttonPanel);
        // With no buttons the whole panel is removed, not left as empty space.
        if (shownButtons == 0) {
            buttonPanel.setVisibility(View.GONE);
        }
        // A custom view fills customPanel and hides the message scroll view, so message and custom
        // view are not shown together. Padding applies only after setCustomViewWithPadding.
        if (this.customView != null) {
            FrameLayout frameLayout = (FrameLayout)window.findViewById(R.id.customPanel);
            frameLayout.addView(this.customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (this.hasCustomPadding) {
                frameLayout.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
            }
            if (this.scrollView != null) {
                this.scrollView.setVisibility(View.GONE);
            }
        } else {
            window.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }
    }

    /**
     * Before setupContent the title is only stored; after it the view is also updated.
     */
    public final void setTitle(CharSequence charSequence) {
        this.titleText = charSequence;
        if (this.titleView != null) {
            this.titleView.setText(charSequence);
        }
    }

    public final void setMessage(CharSequence charSequence) {
        this.messageText = charSequence;
        if (this.messageView != null) {
            this.messageView.setText(charSequence);
        }
    }

    /**
     * Takes effect only when called before setupContent, which adds the view to the panel once.
     */
    public final void setCustomView(View view) {
        this.customView = view;
        this.hasCustomPadding = false;
    }

    public final void setCustomViewWithPadding(View customView, int padLeft, int padTop, int padRight, int padBottom) {
        this.customView = customView;
        this.hasCustomPadding = true;
        this.paddingLeft = padLeft;
        this.paddingTop = padTop;
        this.paddingRight = padRight;
        this.paddingBottom = padBottom;
    }

    /**
     * A non-null listener replaces the given msg with a handler message carrying the button id as
     * what and the listener as obj. An id other than the positive or negative button throws.
     */
    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        Message message = msg;
        if (listener != null) {
            message = handler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE://-1
                this.positiveText = text;
                this.positiveMessage = message;
                break;
            case DialogInterface.BUTTON_NEGATIVE: //-2
                this.negativeText = text;
                this.negativeMessage = message;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Unknown ids are ignored here, while setButton throws for them.
     */
    public final void setButtonHighlight(int whichButton) {
        switch (whichButton) {
            default:
                break;
            case DialogInterface.BUTTON_POSITIVE: //-1
                this.positiveHighlight = true;
                break;
            case DialogInterface.BUTTON_NEGATIVE: //-2
                this.negativeHighlight = true;
                break;
        }
    }

    public final void setButtonWarning(int whichButton) {
        switch (whichButton) {
            default:
                break;
            case DialogInterface.BUTTON_NEGATIVE: //-2
                this.negativeWarning = true;
                break;
            case DialogInterface.BUTTON_POSITIVE: //-1
                this.positiveWarning = true;
                break;

        }
    }

    /**
     * True only when the scroll view consumed the event, so unconsumed keys fall through to the
     * dialog.
     */
    public final boolean onScrollKeyDown(KeyEvent keyEvent) {
        if ((this.scrollView != null) && (this.scrollView.executeKeyEvent(keyEvent))) {
            return true;
        }
        return false;
    }

    public final boolean onScrollKeyUp(KeyEvent keyEvent) {
        if ((this.scrollView != null) && (this.scrollView.executeKeyEvent(keyEvent))) {
            return true;
        }
        return false;
    }

}
