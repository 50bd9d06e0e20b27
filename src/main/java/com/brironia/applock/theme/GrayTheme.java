/*
 * Configures the "gray" theme. Its normal button drawable differs from its pressed one, so buttons
 * visibly change on touch; the line colour and pin icons are inherited from BaseTheme.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

/**
 * GRAY
 */
final class GrayTheme extends BaseTheme {

    GrayTheme() {
        name = "gray";
        previewRes = R.drawable.theme_gray_preview;
        backgroundRes = R.drawable.theme_gray_bg;
        logoRes = R.drawable.theme_logo_white;
        circlePressedRes = R.drawable.theme_gray_circle_pressed;
        circleErrorRes = R.drawable.theme_gray_circle_error;
        buttonNormalRes = R.drawable.theme_button_empty_blue;
        buttonPressedRes = R.drawable.theme_button_white;
    }

}
