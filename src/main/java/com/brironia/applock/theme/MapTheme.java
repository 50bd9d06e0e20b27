/*
 * Configures the "map" theme. It overrides BaseTheme's name, preview, background image, white
 * logo, and circle and button drawables, and inherits the pattern line colour and pin icons.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

final class MapTheme extends BaseTheme {

    MapTheme() {
        name = "map";
        previewRes = R.drawable.theme_map_preview;
        backgroundRes = R.drawable.theme_map_bg;
        logoRes = R.drawable.theme_logo_white;
        circlePressedRes = R.drawable.theme_map_circle_pressed;
        circleErrorRes = R.drawable.theme_map_circle_error;
        buttonNormalRes = R.drawable.theme_button_white;
        buttonPressedRes = R.drawable.theme_button_white;
    }

}
