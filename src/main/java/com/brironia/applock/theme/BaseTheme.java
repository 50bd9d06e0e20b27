/*
 * Sets the fallback resource ids that every other theme starts from. Subclass constructors run
 * after this one and overwrite most fields, but they all keep the pattern line colour and pin
 * icons set here.
 */
package com.brironia.applock.theme;

import com.brironia.applock.R;

class BaseTheme extends Theme {

    BaseTheme() {
        name = "base";
        logoRes = R.drawable.logo;
        circlePressedRes = R.drawable.theme_circle_green;
        circleErrorRes = R.drawable.theme_circle_dark_red;
        buttonNormalRes = R.drawable.theme_button_green;
        buttonPressedRes = R.drawable.theme_button_white;

        patternLineColor = R.color.pattern_path_line_white;

        pinNormalRes = R.drawable.white_pin_ic_normal;
        pinPressRes = R.drawable.white_pin_ic_press;

    }

}
