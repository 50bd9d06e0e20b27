/*
 * Configures the "blue" theme. It overrides BaseTheme's name, preview, background image, logo, and
 * circle and button drawables, and inherits the pattern line colour and pin icons.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

final class BlueTheme extends BaseTheme {

    BlueTheme() {
        name = "blue";
        previewRes = R.drawable.theme_blue_preview;
        backgroundRes = R.drawable.theme_blue_bg;
        logoRes = R.drawable.theme_logo_with_blue;
        circlePressedRes = R.drawable.theme_circle_white;
        circleErrorRes = R.drawable.theme_circle_light_red;
        buttonNormalRes = R.drawable.theme_button_white;
        buttonPressedRes = R.drawable.theme_button_white;
    }

}
