/*
 * The shared number pad for the PIN views. The constructor inflates pin_pad_layout, takes the
 * first four children of pin_dots as digit dots, and makes every Button inside rl_item_pin_btns
 * call onClick. onClick builds up input from the buttons' tags, and at exactly four digits calls
 * the subclass's onPinComplete. Input then stays full, and further digits are ignored until the
 * subclass calls resetInput.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brironia.applock.R;

/**
 * The number pad the PIN views share: a title with one dot per digit (pin_title_layout) above
 * the buttons (rl_item_pin_btns). A PIN has four digits; the fourth goes to onPinComplete.
 */
abstract class PinPadView extends LinearLayout implements View.OnClickListener {

    static final int PIN_LENGTH = 4;

    /**
     * Package-visible so subclasses can read it; its length is the number of filled dots.
     */
    final StringBuilder input = new StringBuilder();
    final TextView titleView;
    final ImageView logoView;
    private final ImageView[] dots = new ImageView[PIN_LENGTH];
    private int dotNormalRes = R.drawable.pin_dot_normal;
    private int dotPressRes = R.drawable.pin_dot_press;

    PinPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.pin_pad_layout, this);
        titleView = (TextView) findViewById(R.id.pin_title);
        logoView = (ImageView) findViewById(R.id.pin_logo);
        ViewGroup dotRow = (ViewGroup) findViewById(R.id.pin_dots);
        for (int i = 0; i < PIN_LENGTH; i++) {
            // pin_dots must hold at least four ImageView children, in display order.
            dots[i] = (ImageView) dotRow.getChildAt(i);
        }
        listenToButtons((ViewGroup) findViewById(R.id.rl_item_pin_btns));
        updateDots();
    }

    private void listenToButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                // Recurses so that buttons nested in rows of any depth are wired too.
                listenToButtons((ViewGroup) child);
            }
        }
    }

    /**
     * Digit buttons carry their digit as tag; the delete button takes back the last digit.
     * Presses after the fourth digit are ignored until the input is cleared.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pin_btn_delete) {
            if (input.length() > 0) {
                // Delete also works after the fourth digit, but onPinComplete then runs again only
                // when a fourth digit is entered again.
                input.deleteCharAt(input.length() - 1);
                updateDots();
            }
            return;
        }
        if (input.length() >= PIN_LENGTH) {
            return;
        }
        input.append(v.getTag());
        updateDots();
        // Checks equality right after appending, so onPinComplete fires once for each time the
        // fourth digit goes in.
        if (input.length() == PIN_LENGTH) {
            onPinComplete(input.toString());
        }
    }

    abstract void onPinComplete(String pin);

    void resetInput() {
        input.setLength(0);
        updateDots();
    }

    /**
     * Drawable ids for a digit not yet entered and one entered; 0 keeps the plain dot.
     */
    public void setPinResources(int normalRes, int pressRes) {
        // A 0 keeps the current choice, which may be an earlier custom one rather than the
        // default.
        if (normalRes != 0) {
            dotNormalRes = normalRes;
        }
        if (pressRes != 0) {
            dotPressRes = pressRes;
        }
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            // Dots fill from the left: input "12" fills dots 0 and 1 and leaves 2 and 3 empty.
            dots[i].setImageResource(i < input.length() ? dotPressRes : dotNormalRes);
        }
    }
}
