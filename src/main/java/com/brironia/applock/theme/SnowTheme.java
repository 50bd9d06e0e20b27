/*
 * Configures the "snow" theme. Unlike most themes here, it gives buttons distinct normal and
 * pressed drawables of its own, and keeps BaseTheme's pattern line colour and pin icons.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

/**
 * snow
 */
final class SnowTheme extends BaseTheme {

    SnowTheme() {
        name = "snow";
        previewRes = R.drawable.theme_snow_preview;
        backgroundRes = R.drawable.theme_snow_bg;
        logoRes = R.drawable.theme_logo_white;
        circlePressedRes = R.drawable.theme_snow_circle_pressed;
        circleErrorRes = R.drawable.theme_snow_circle_error;
        buttonNormalRes = R.drawable.theme_snow_button_normal;
        buttonPressedRes = R.drawable.theme_snow_button_pressed;
    }

}
