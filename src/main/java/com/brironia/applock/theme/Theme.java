/*
 * A passive record of resource ids and one drawable; any field a subclass leaves unset stays 0 or
 * null.
 */
package com.brironia.applock.theme;

import android.graphics.drawable.Drawable;

/**
 * The look of the lock screens: one set of resource ids per theme, filled in by the subclasses and
 * read by ThemeHelper and the theme page.
 */
public class Theme {
    public String name;
    public int previewRes;
    public int backgroundRes;
    public Drawable backgroundDrawable;
    public int logoRes;
    public int circlePressedRes;
    public int circleErrorRes;
    public int buttonNormalRes;
    public int buttonPressedRes;
    /** a color resource id */
    public int patternLineColor;
    public int pinNormalRes;
    public int pinPressRes;
}
