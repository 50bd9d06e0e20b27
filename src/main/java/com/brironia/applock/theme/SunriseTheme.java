/*
 * Configures the "sunrise" theme, which ThemeHelper uses when the stored theme name is empty. It
 * overrides the background, logo and yellow circle pair, and keeps BaseTheme's line colour and pin
 * icons.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

/**
 * sunrise theme configuration dataset class
 */
final class SunriseTheme extends BaseTheme {

    SunriseTheme() {
        name = "sunrise";
        previewRes = R.drawable.theme_sunrise_preview;
        backgroundRes = R.drawable.theme_sunrise_bg;
        logoRes = R.drawable.theme_logo_with_blue;
        circlePressedRes = R.drawable.theme_circle_yellow;
        circleErrorRes = R.drawable.theme_circle_yellow_red;
        buttonNormalRes = R.drawable.theme_button_white;
        buttonPressedRes = R.drawable.theme_button_white;
    }

}
