/*
 * Configures the "halloween" theme with its own background, dark logo and circle drawables. It
 * uses the same blurred white button for normal and pressed states, and keeps BaseTheme's line
 * colour and pin icons.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

final class HalloweenTheme extends BaseTheme {

    HalloweenTheme() {
        name = "halloween";
        previewRes = R.drawable.theme_halloween_preview;
        backgroundRes = R.drawable.theme_halloween_bg;
        logoRes = R.drawable.theme_logo_black;
        circlePressedRes = R.drawable.theme_halloween_circle_pressed;
        circleErrorRes = R.drawable.theme_halloween_circle_error;
        buttonNormalRes = R.drawable.theme_button_white_blur;
        buttonPressedRes = R.drawable.theme_button_white_blur;
    }

}
