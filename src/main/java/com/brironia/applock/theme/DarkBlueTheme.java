/*
 * Configures the "darkblue" theme. It overrides BaseTheme's name, preview, background image, logo,
 * and circle and button drawables, and uses the same yellow circle pair as SunriseTheme; its line
 * colour and pin icons come from BaseTheme.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

/**
 * dark/deep blue theme configuration dataset class
 */
final class DarkBlueTheme extends BaseTheme {

    DarkBlueTheme() {
        name = "darkblue";
        previewRes = R.drawable.theme_darkblue_preview;
        backgroundRes = R.drawable.theme_darkblue_bg;
        logoRes = R.drawable.theme_logo_with_blue;
        circlePressedRes = R.drawable.theme_circle_yellow;
        circleErrorRes = R.drawable.theme_circle_yellow_red;
        buttonNormalRes = R.drawable.theme_button_white;
        buttonPressedRes = R.drawable.theme_button_white;
    }

}
