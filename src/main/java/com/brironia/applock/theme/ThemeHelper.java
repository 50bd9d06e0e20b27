/*
 * Applies the user's chosen theme to lock-screen views. Each apply method reads the theme name
 * from ConfigStore on every call, resolves it against the shared map of prebuilt Theme instances,
 * and pushes that theme's resource ids or drawable onto the given view. A null view makes each
 * method do nothing. Because the lookup repeats per call, a newly stored name takes effect on the
 * next apply with no reset step.
 */
package com.brironia.applock.theme;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.R;
import com.brironia.applock.cmview.CheckPinView;
import com.brironia.applock.cmview.LockPatternView;
import com.brironia.applock.cmview.PinView;
import com.brironia.applock.util.ConfigStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * for background image
 */
public final class ThemeHelper {

    /**
     * all themes, keyed by theme name
     */
    public static Map<String, Theme> themes = new LinkedHashMap<String, Theme>() {
        {
            // LinkedHashMap keeps insertion order, so iterating this map yields themes in this
            // sequence. The instances are built once, during class initialization, and shared by
            // all callers.
            put("default", new DefaultTheme());
            put("darkblue", new DarkBlueTheme());
            put("orange", new OrangeTheme());
            put("red", new RedTheme());
            put("sunrise", new SunriseTheme());
            put("halloween", new HalloweenTheme());
            put("blue", new BlueTheme());
            put("bluesky", new BlueSkyTheme());
            put("map", new MapTheme());
            put("mountain", new MountainTheme());
            put("snow", new SnowTheme());
            put("spring", new SpringTheme());
            put("gray", new GrayTheme());
        }
    };

    /**
     * find out which theme to apply now
     *
     * @return the configured theme, or the default theme if the name is unknown
     */
    private static Theme currentTheme() {
        // The name comes from the content-provider-backed store each time, so this class caches no
        // theme choice of its own.
        String  name = ConfigStore.getInstance(
                PrivacySecurityApplication.getAppContext()
        ).getThemeName();
        if (TextUtils.isEmpty(name)) {
            name = "sunrise";
        }
        Theme theme = themes.get(name);
        // A name that is not among the map's keys gets a newly built DefaultTheme rather than the
        // shared instance stored under "default".
        if (theme == null) {
            theme = new DefaultTheme();
        }
        return theme;
    }

    /**
     * applies the current theme's background to the view
     *
     * @param view view to decorate
     */
    public static void applyBackground(View view) {
        if (view != null) {
            Theme theme = currentTheme(); // find  theme config
            // Both checks run in order, so if a theme set both an image id and a drawable, the
            // drawable applied second would replace the image.
            if (theme.backgroundRes != 0) {
                view.setBackgroundResource(theme.backgroundRes); // apply it
            }
            if (theme.backgroundDrawable != null) {
                view.setBackgroundDrawable(theme.backgroundDrawable);
            }
        }
    }

    /**
     * Sets the theme logo only when its id is non-zero; otherwise the image view keeps whatever
     * image it already shows.
     */
    public static void applyImage(ImageView imageView) {
        if (imageView != null) {
            Theme theme = currentTheme();
            if (theme.logoRes != 0) {
                imageView.setImageResource(theme.logoRes);
            }
        }
    }

    /**
     * setting image for pattern views from current theme's configure
     *
     * @param patternView showing in patterns locker screen
     */
    public static void applyLockPatternTheme(LockPatternView patternView) {
        if (patternView != null) {
            Theme theme = currentTheme();
            // The argument order is pressed circle, error circle, normal button, pressed button,
            // then the line colour, which is a colour resource id rather than a drawable.
            patternView.setPatternResources(theme.circlePressedRes,
                    theme.circleErrorRes,
                    theme.buttonNormalRes,
                    theme.buttonPressedRes,
                    theme.patternLineColor
            );
        }

    }

    public static void applyCheckPinTheme(CheckPinView pinView) {
        if (pinView != null) {
            Theme theme = currentTheme();
            pinView.setPinResources(theme.pinNormalRes, theme.pinPressRes);
            // Both child views are used without null checks, so the pin view's layout must contain
            // these ids; clearing them to the transparent colour lets whatever is behind them show
            // through.
            View buttons = pinView.findViewById(R.id.rl_item_pin_btns);
            buttons.setBackgroundColor(pinView.getResources().getColor(R.color.transparent_color));
            View titleLayout = pinView.findViewById(R.id.pin_title_layout);
            titleLayout.setBackgroundColor(pinView.getResources().getColor(R.color.transparent_color));
        }

    }

    public static void applyPinTheme(PinView pinView) {
        if (pinView != null) {
            Theme theme = currentTheme();
            // Unlike applyCheckPinTheme, this also passes the theme logo to the view along with
            // the two pin icons.
            pinView.setLogoAndPinResources(theme.logoRes, theme.pinNormalRes, theme.pinPressRes);
            View buttons = pinView.findViewById(R.id.rl_item_pin_btns);
            buttons.setBackgroundColor(pinView.getResources().getColor(R.color.transparent_color));
            View titleLayout = pinView.findViewById(R.id.pin_title_layout);
            titleLayout.setBackgroundColor(pinView.getResources().getColor(R.color.transparent_color));
        }

    }
}
