/*
 * Configures the "spring" theme. It overrides BaseTheme's name, preview, background image, its own
 * logo, white and orange circles and white buttons, and inherits the line colour and pin icons.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

/**
 * spring
 */
final class SpringTheme extends BaseTheme {

    SpringTheme() {
        name = "spring";
        previewRes = R.drawable.theme_spring_preview;
        backgroundRes = R.drawable.theme_spring_bg;
        logoRes = R.drawable.theme_spring_logo;
        circlePressedRes = R.drawable.theme_circle_white;
        circleErrorRes = R.drawable.theme_circle_orange;
        buttonNormalRes = R.drawable.theme_button_white;
        buttonPressedRes = R.drawable.theme_button_white;
    }

}
