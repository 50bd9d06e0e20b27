/*
 * A settings row built entirely in code: a weighted text column holding title and subtitle, and a
 * switch at the end. The subtitle hides itself when empty, and the switch stays hidden until
 * setSwitchVisible. Because the switch can neither be clicked nor focused, touches reach the row's
 * own click handler, and the state is changed only through setChecked.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brironia.applock.util.DensityUtils;

/**
 * One settings row: a title, an optional subtitle below it and an optional switch at the end. The
 * whole row takes the clicks; the switch only shows the state.
 */
public class SettingItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;
    private final CompoundButton switchView;

    public SettingItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp of horizontal padding; at density 2.0 that is 32px on each side.
        int padding = DensityUtils.dpToPx(context, 16);
        setPadding(padding, 0, padding, 0);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF212121);
        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitleView.setTextColor(0xFF757575);
        subtitleView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(subtitleView);
        // Width 0 with weight 1 gives the text column all the width the switch leaves over.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        switchView = new Switch(context);
        // With neither clicks nor focus, the switch cannot change itself, and isChecked only
        // changes through setChecked.
        switchView.setClickable(false);
        switchView.setFocusable(false);
        switchView.setVisibility(GONE);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // TextUtils.isEmpty is true for both null and "", so either one hides the subtitle line.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    /** Sets the subtitle and fades it in. */
    public void setSubtitleAnimated(String subtitle) {
        setSubtitle(subtitle);
        // Fades from fully transparent to opaque over 300 ms. An empty subtitle is hidden by
        // setSubtitle first, so nothing shows.
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(300);
        subtitleView.startAnimation(fade);
    }

    public void setSwitchVisible(boolean visible) {
        switchView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Sets the switch; animate lets it slide to the new state, otherwise it jumps there. */
    public void setChecked(boolean checked, boolean animate) {
        switchView.setChecked(checked);
        if (!animate) {
            // Skips the thumb's slide and moves it straight to the new position, as when a row is
            // first filled in.
            switchView.jumpDrawablesToCurrentState();
        }
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }
}
