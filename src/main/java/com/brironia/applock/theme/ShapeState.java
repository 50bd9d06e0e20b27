/*
 * Holds the copyable settings of a StateShapeDrawable: shape type, fill color list or gradient,
 * stroke width, colors and dashes, corner radii, padding, intrinsic size, ring geometry and
 * dither. Both newDrawable overloads wrap this same instance, so drawables made from it share it
 * until one calls mutate, which copies it through the copy constructor. updateOpaque derives the
 * opaque flag that the drawable's getOpacity reads, and setGradientColors reruns it.
 */
package com.brironia.applock.theme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

final class ShapeState extends Drawable.ConstantState {
    public int shapeType = GradientDrawable.RECTANGLE;
    public int fillMode = 0;
    public int strokeMode = 0;
    public int gradientMode = 0;

    public ColorStateList fillColors;
    public int[] gradientColors;
    public float[] gradientPositions;
    public ColorStateList strokeColors;

    public int strokeWidth = -1;  // if >= 0 use stroking.
    /**
     * Dash lengths for the stroke; a dashOn of 0 gives a solid stroke.
     */
    public float dashOn = 0;
    public float dashOff = 0;

    /**
     * When cornerRadii is non-null, draw uses it instead of cornerRadius and passes it to
     * Path.addRoundRect, which takes eight values, an x and a y radius per corner.
     */
    public float cornerRadius = 0;
    public float[] cornerRadii = null;

    public Rect padding = null;
    public int intrinsicWidth = -1;
    public int intrinsicHeight = -1;
    /**
     * Ring geometry: without innerSize the inner radius is width / innerRatio, and without
     * outerSize the thickness is width / outerRatio; a 90-wide ring gets 30 and 10.
     */
    public float innerRatio = 3;
    public float outerRatio = 9;
    public int innerSize = -1;
    public int outerSize = -1;


    public boolean dither = false;

    float gradientCenterX = 0.5f;
    float gradientCenterY = 0.5f;
    float gradientRadius = 0.5f;
    int gradientShape = 0;

    boolean useLevel = false;
    boolean sweepWithLevel = true;

    /**
     * Both flags are derived by updateOpaque rather than set directly.
     */
    boolean opaque;
    boolean hasStateColors;

    public int changingConfigs;

    ColorStateList secondaryTint = null;

    int[] stateColorsFocused;
    int[] stateColorsPressed;
    int[] stateColorsChecked;
    int[] stateColorsSelected;
    int[] stateColorsEnabled;
    int[] stateColorsHovered;
    int[] stateColorsActivated;

    public ShapeState() {
        gradientMode = 0;
        setGradientColors(null);
    }

    /**
     * Clones gradientColors, gradientPositions, cornerRadii and padding, so a mutated copy can
     * change those on its own; the ColorStateLists and the per-state color arrays stay shared by
     * reference.
     */
    public ShapeState(ShapeState orig) {
        changingConfigs = orig.changingConfigs;
        shapeType = orig.shapeType;
        fillMode = orig.fillMode;
        strokeMode = orig.strokeMode;
        gradientMode = orig.gradientMode;
        fillColors = orig.fillColors;
        if (orig.gradientColors != null) {
            gradientColors = orig.gradientColors.clone();
        }
        if (orig.gradientPositions != null) {
            gradientPositions = orig.gradientPositions.clone();
        }
        strokeColors = orig.strokeColors;

        strokeWidth = orig.strokeWidth;
        dashOn = orig.dashOn;
        dashOff = orig.dashOff;
        cornerRadius = orig.cornerRadius;
        if (orig.cornerRadii != null) {
            cornerRadii = orig.cornerRadii.clone();
        }
        if (orig.padding != null) {
            padding = new Rect(orig.padding);
        }
        intrinsicWidth = orig.intrinsicWidth;
        intrinsicHeight = orig.intrinsicHeight;
        innerRatio = orig.innerRatio;
        outerRatio = orig.outerRatio;
        innerSize = orig.innerSize;
        outerSize = orig.outerSize;
        dither = orig.dither;

        gradientCenterX = orig.gradientCenterX;
        gradientCenterY = orig.gradientCenterY;
        gradientRadius =  orig.gradientRadius;
        gradientShape = orig.gradientShape;
        useLevel = orig.useLevel;
        sweepWithLevel = orig.sweepWithLevel;
        opaque = orig.opaque;
        hasStateColors = orig.hasStateColors;

        secondaryTint = orig.secondaryTint;
        stateColorsFocused = orig.stateColorsFocused;
        stateColorsPressed = orig.stateColorsPressed;
        stateColorsChecked = orig.stateColorsChecked;
        stateColorsSelected = orig.stateColorsSelected;
        stateColorsEnabled = orig.stateColorsEnabled;
        stateColorsHovered = orig.stateColorsHovered;
        stateColorsActivated = orig.stateColorsActivated;
    }

    @Override
    public Drawable newDrawable() {
        return new StateShapeDrawable(this);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new StateShapeDrawable(this);
    }

    /**
     * Reports no configuration dependencies whatever changingConfigs holds.
     */
    @Override
    public int getChangingConfigurations() {
        return 0;
    }

    /**
     * Setting gradient colors drops any fill color list, then recomputes opacity for the new
     * colors.
     */
    public void setGradientColors(int[] colors) {
        gradientColors = colors;
        fillColors = null;
        updateOpaque();
    }

    /**
     * opaque ends true only when every gradient color has full alpha, a gradient or fill list
     * exists, and the shape is a rectangle with no corner rounding. For example, gradient
     * {0xFF000000, 0x80FFFFFF} returns early with both flags false. The fill list's own colors are
     * not checked here; getOpacity checks the fill paint's color instead.
     */
    final void updateOpaque() {
        opaque = false;

        // check the gradient colors for non-opaque pixels
        hasStateColors = false;
        if (gradientColors != null) {
            for (int i = 0; i < gradientColors.length; i++) {
                if (!StateShapeDrawable.isOpaqueColor(gradientColors[i])) {
                    return;
                }
            }
        }

        if (gradientColors != null || fillColors != null) {
            hasStateColors = true;
            opaque = shapeType == GradientDrawable.RECTANGLE
                     && cornerRadius <= 0 && cornerRadii == null;
        }
    }
}
