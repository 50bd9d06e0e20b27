/*
 * Configures the "bluesky" theme. After BaseTheme's constructor runs, it replaces the name,
 * preview, background image, logo, blurred circles and button drawables, and keeps BaseTheme's
 * line colour and pin icons.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

final class BlueSkyTheme extends BaseTheme {

    BlueSkyTheme() {
        name = "bluesky";
        previewRes = R.drawable.theme_bluesky_preview;
        backgroundRes = R.drawable.theme_bluesky_bg;
        logoRes = R.drawable.theme_logo_with_blue;
        circlePressedRes = R.drawable.theme_circle_white_blur;
        circleErrorRes = R.drawable.theme_circle_red_blur;
        buttonNormalRes = R.drawable.theme_button_white;
        buttonPressedRes = R.drawable.theme_button_white;
    }

}
