/*
 * Configures the "mountain" theme. It overrides BaseTheme's name, preview, background image, logo,
 * white and brown circles and gray buttons, and inherits the pattern line colour and pin icons.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

final class MountainTheme extends BaseTheme {

    MountainTheme() {
        name = "mountain";
        previewRes = R.drawable.theme_mountain_preview;
        backgroundRes = R.drawable.theme_mountain_bg;
        logoRes = R.drawable.theme_logo_with_blue;
        circlePressedRes = R.drawable.theme_circle_white;
        circleErrorRes = R.drawable.theme_circle_brown;
        buttonNormalRes = R.drawable.theme_button_gray;
        buttonPressedRes = R.drawable.theme_button_gray;
    }

}
