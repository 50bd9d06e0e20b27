/*
 * Configures the "orange" theme. In place of a background image id, it supplies a two-colour
 * gradient drawable, plus the same logo, circle and button resources as the default theme.
 */
package com.brironia.applock.theme;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.R;

/**
 * orange theme, with an orange gradient background drawable
 */
final class OrangeTheme extends BaseTheme {

    OrangeTheme() {
        name = "orange";
        previewRes = R.drawable.theme_orange_preview;
        // Both gradient colours are resolved through the application context, so that context must
        // exist when ThemeHelper's map builds this theme; the single drawable instance is then
        // shared by every view the theme is applied to.
        StateShapeDrawable background = new StateShapeDrawable();
        background.resetLayout();
        background.setGradientColors(new int[]{PrivacySecurityApplication.getAppContext().getResources().getColor(R.color.orange_start),
                PrivacySecurityApplication.getAppContext().getResources().getColor(R.color.orange_end)});
        backgroundDrawable = background;
        logoRes = R.drawable.theme_logo_with_blue;
        circlePressedRes = R.drawable.theme_circle_white;
        circleErrorRes = R.drawable.theme_circle_light_red;
        buttonNormalRes = R.drawable.theme_button_white;
        buttonPressedRes = R.drawable.theme_button_white;
    }

}
