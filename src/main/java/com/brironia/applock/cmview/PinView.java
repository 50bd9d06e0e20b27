/*
 * A CheckPinView that shows the logo image above the title on the shared pad, with the logo
 * visible from construction.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brironia.applock.R;

/**
 * CheckPinView with the app logo above the title.
 */
public class PinView extends CheckPinView {

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logoView.setImageResource(R.drawable.logo);
        logoView.setVisibility(View.VISIBLE);
    }

    /**
     * A logo id of 0 keeps the current logo.
     */
    public void setLogoAndPinResources(int logo, int normal, int press) {
        if (logo != 0) {
            logoView.setImageResource(logo);
        }
        // normal and press follow setPinResources, so a 0 there keeps the current dot image as
        // well.
        setPinResources(normal, press);
    }
}
