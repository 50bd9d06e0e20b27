/*
 * Configures the "default" theme, which ThemeHelper also builds afresh for unknown theme names. In
 * place of a background image id, it supplies a gradient drawable, plus logo, circle and button
 * resources.
 */
package com.brironia.applock.theme;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.R;

/**
 * default theme, with a blue gradient background drawable
 */
final class DefaultTheme extends BaseTheme {

    DefaultTheme() {
        name = "default";
        previewRes = R.drawable.theme_default_preview;
        // Both gradient colours are looked up through the application context, so that context
        // must exist when this constructor runs, which happens as ThemeHelper's theme map is
        // initialized.
        StateShapeDrawable background = new StateShapeDrawable();
        background.resetLayout();
        background.setGradientColors(new int[]{PrivacySecurityApplication.getAppContext().getResources().getColor(R.color.blue_start),
                PrivacySecurityApplication.getAppContext().getResources().getColor(R.color.blue_end)});
        backgroundDrawable = background;
        logoRes = R.drawable.theme_logo_with_blue;
        circlePressedRes = R.drawable.theme_circle_white;
        circleErrorRes = R.drawable.theme_circle_light_red;
        buttonNormalRes = R.drawable.theme_button_white;
        buttonPressedRes = R.drawable.theme_button_white;
    }
}
