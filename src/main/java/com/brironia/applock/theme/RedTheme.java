/*
 * Configures the "red" theme. In place of a background image id, it supplies a two-colour gradient
 * drawable, plus the same logo, circle and button resources as the default theme.
 */
package com.brironia.applock.theme;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.R;

/**
 * red theme, with a red gradient background drawable
 */
final class RedTheme extends BaseTheme {

    RedTheme() {
        name = "red";
        previewRes = R.drawable.theme_red_preview;
        // Both colours are read through the application context at construction, so it must exist
        // when ThemeHelper's map is built; the one drawable created here is reused for every
        // themed view.
        StateShapeDrawable background = new StateShapeDrawable();
        background.resetLayout();
        background.setGradientColors(new int[]{PrivacySecurityApplication.getAppContext().getResources().getColor(R.color.red_start),
                PrivacySecurityApplication.getAppContext().getResources().getColor(R.color.red_end)});
        backgroundDrawable = background;
        logoRes = R.drawable.theme_logo_with_blue;
        circlePressedRes = R.drawable.theme_circle_white;
        circleErrorRes = R.drawable.theme_circle_light_red;
        buttonNormalRes = R.drawable.theme_button_white;
        buttonPressedRes = R.drawable.theme_button_white;
    }

}
