/*
 * Draws a rectangle, oval, line or ring from a ShapeState, filling it with a solid color, a
 * state-dependent color or a linear gradient, and stroking the outline when a stroke is set.
 * applyState turns the state into paints. updateBounds, called from draw, insets the bounds by
 * half the stroke width and rebuilds the gradient shader, and draw then picks a path or primitive
 * per shape. Bounds, level and gradient changes only set the boundsDirty and pathDirty flags, so
 * the rebuilding happens on the next draw. onStateChange swaps paint colors from the color lists,
 * and mutate gives the drawable its own copy of the state.
 */
package com.brironia.applock.theme;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class StateShapeDrawable extends Drawable {

    private final Paint fillPaint;
    private PorterDuffColorFilter tintFilter;
    private ColorFilter colorFilter;
    /**
     * Drawable alpha, 0 to 255, applied on top of each paint's own alpha when drawing.
     */
    private int alpha;
    private Paint strokePaint;
    private final Path fillPath;
    private final RectF boundsRect;
    /**
     * Made on first need, for drawing fill and stroke into one offscreen layer.
     */
    private Paint layerPaint;
    /**
     * Cached ring path, set to null whenever the bounds change.
     */
    private Path arcPath;

    private ShapeState state;
    private Rect padding;

    /**
     * pathDirty asks for the rounded-rect or ring path to be rebuilt; boundsDirty asks
     * updateBounds to recompute boundsRect and the shader.
     */
    private boolean pathDirty;
    private boolean mutated;
    private boolean boundsDirty;

    /**
     * Called from ShapeState.newDrawable.
     */
    StateShapeDrawable(ShapeState state) {
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.alpha = 255;
        this.fillPath = new Path();
        this.boundsRect = new RectF();
        this.pathDirty = true;
        this.state = state;
        // Must follow the state assignment, since it builds the paints from that state.
        this.applyState();
    }

    /**
     * A fresh default state has no fill list, no gradient and a negative stroke width, so it draws
     * a transparent rectangle with no stroke paint.
     */
    public StateShapeDrawable() {
        this(new ShapeState());
    }

    @Override
    public final boolean getPadding(Rect rect) {
        if (this.padding != null) {
            rect.set(this.padding);
            return true;
        } else {
            return super.getPadding(rect);
        }
    }

    /**
     * Resets fillMode and forces updateBounds to rerun on the next draw.
     */
    public final void resetLayout() {
        this.state.fillMode = 0;
        this.boundsDirty = true;
        this.invalidateSelf();
    }

    // scales a paint alpha by the drawable's own alpha
    private int scaleAlpha(int paintAlpha) {
        // Adding alpha >> 7 maps 0..255 onto 0..256, so the shift by 8 divides by 256; alpha 255
        // keeps paint alpha 200 as (256*200)>>8 = 200, and alpha 128 gives (129*200)>>8 = 100.
        return (this.alpha + (this.alpha >> 7)) * paintAlpha >> 8;
    }

    public final void setGradientColors(int[] colors) {
        this.state.setGradientColors(colors);
        // The dirty flag makes the next draw build a new shader from the new colors.
        this.boundsDirty = true;
        this.invalidateSelf();
    }

    @Override
    public final void draw(Canvas canvas) {
        // Nothing is drawn when the inset bounds are empty, for example an 8-pixel stroke on
        // bounds only 4 pixels wide.
        if (updateBounds()) {
            // The paints' own alphas are saved here because the direct path below overwrites them
            // with scaled values; they are put back after drawing.
            int fillAlpha = this.fillPaint.getAlpha();
            int strokeAlpha;
            if (strokePaint != null) {
                strokeAlpha = strokePaint.getAlpha();
            } else {
                strokeAlpha = 0;
            }

            int scaledFillAlpha = this.scaleAlpha(fillAlpha);
            int scaledStrokeAlpha = this.scaleAlpha(strokeAlpha);
            boolean hasStroke = scaledStrokeAlpha > 0 && strokePaint != null
                    && strokePaint.getStrokeWidth() > 0.0F;
            boolean hasFill = scaledFillAlpha > 0;

            ShapeState shapeState = this.state;
            ColorFilter filter = this.colorFilter != null ? this.colorFilter : this.tintFilter;
            boolean needSeparateLayer = false;
            // A layer is needed only when a translucent stroke overlaps a fill and the drawable's
            // alpha or a color filter must apply to the combined result; otherwise each paint gets
            // its scaled alpha and the filter directly.
            if (hasStroke && hasFill && shapeState.shapeType != GradientDrawable.LINE && scaledStrokeAlpha < 255) {
                needSeparateLayer = this.alpha < 255 || filter != null;
            }

            if (needSeparateLayer) {
                if (this.layerPaint == null) {
                    this.layerPaint = new Paint();
                }

                Paint layer = this.layerPaint;
                layer.setDither(shapeState.dither);
                layer.setAlpha(this.alpha);
                layer.setColorFilter(filter);
                float strokeWidth = this.strokePaint.getStrokeWidth();
                // The layer reaches one full stroke width past boundsRect, so the stroke, centered
                // on the edge, fits inside it; the paints drop their filters because the layer
                // paint applies it once.
                canvas.saveLayer(this.boundsRect.left - strokeWidth, this.boundsRect.top - strokeWidth, this.boundsRect.right + strokeWidth, this.boundsRect.bottom + strokeWidth, layer,
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
                this.fillPaint.setColorFilter(null);
                this.strokePaint.setColorFilter(null);
            } else {
                this.fillPaint.setAlpha(scaledFillAlpha);
                this.fillPaint.setDither(shapeState.dither);
                this.fillPaint.setColorFilter(filter);
                // With a filter and no fill list, the fill color becomes black carrying the
                // drawable alpha in its top byte; alpha 128 gives 0x80000000.
                if (filter != null && shapeState.fillColors == null) {
                    this.fillPaint.setColor(this.alpha << 24);
                }

                if (hasStroke) {
                    this.strokePaint.setAlpha(scaledStrokeAlpha);
                    this.strokePaint.setDither(shapeState.dither);
                    this.strokePaint.setColorFilter(filter);
                }
            }

            float radius;
            switch (shapeState.shapeType) {
                case GradientDrawable.RECTANGLE:
                    if (shapeState.cornerRadii != null) {
                        // The per-corner path is cached and rebuilt only when pathDirty; the inner
                        // updateBounds call returns at once because draw has already cleared
                        // boundsDirty.
                        if (this.pathDirty) {
                            updateBounds();
                            this.fillPath.reset();
                            this.fillPath.addRoundRect(this.boundsRect, shapeState.cornerRadii, Path.Direction.CW);
                            this.pathDirty = false;
                        }
                        this.draw(canvas, this.fillPaint, this.strokePaint, hasStroke, this.fillPath);
                    } else if (shapeState.cornerRadius > 0.0F) {
                        // Caps the radius at half the shorter side; a radius of 40 on a 100 by 60
                        // rect becomes 30.
                        radius = Math.min(shapeState.cornerRadius, Math.min(this.boundsRect.width(), this.boundsRect.height()) * 0.5F);
                        canvas.drawRoundRect(this.boundsRect, radius, radius, this.fillPaint);
                        if (hasStroke) {
                            canvas.drawRoundRect(this.boundsRect, radius, radius, this.strokePaint);
                        }
                    } else {
                        // A square rectangle skips the fill when it has no color, filter or
                        // shader, such as the transparent default fill.
                        if (this.fillPaint.getColor() != 0 || filter != null || this.fillPaint.getShader() != null) {
                            canvas.drawRect(this.boundsRect, this.fillPaint);
                        }

                        if (hasStroke) {
                            canvas.drawRect(this.boundsRect, this.strokePaint);
                        }
                    }
                    break;
                case GradientDrawable.OVAL:
                    canvas.drawOval(this.boundsRect, this.fillPaint);
                    if (hasStroke) {
                        canvas.drawOval(this.boundsRect, this.strokePaint);
                    }
                    break;
                case GradientDrawable.LINE:
                    RectF lineBounds = this.boundsRect;
                    // A line is stroke only, drawn horizontally through the vertical center; the
                    // fill is not used.
                    radius = lineBounds.centerY();
                    if (hasStroke) {
                        canvas.drawLine(lineBounds.left, radius, lineBounds.right, radius, this.strokePaint);
                    }
                    break;
                case GradientDrawable.RING:
                    // ring: rebuilt when missing or when the sweep follows the level and it changed
                    if (this.arcPath == null || shapeState.sweepWithLevel && this.pathDirty) {
                        this.pathDirty = false;
                        float sweep = 360.0F;
                        if (shapeState.sweepWithLevel) {
                            // Level runs from 0 to 10000, so level 2500 sweeps 90 degrees.
                            sweep = 360.0F * this.getLevel() / 10000.0F;
                        }

                        RectF ringBounds = new RectF(this.boundsRect);
                        float centerX = ringBounds.width() / 2.0F;
                        float centerY = ringBounds.height() / 2.0F;
                        float thickness;
                        if (shapeState.outerSize != -1) {
                            thickness = shapeState.outerSize;
                        } else {
                            thickness = ringBounds.width() / shapeState.outerRatio;
                        }

                        float innerRadius;
                        if (shapeState.innerSize != -1) {
                            innerRadius = shapeState.innerSize;
                        } else {
                            innerRadius = ringBounds.width() / shapeState.innerRatio;
                        }

                        RectF innerRect = new RectF(ringBounds);
                        // Insetting by half the size minus the inner radius leaves innerRect a
                        // square twice the inner radius wide, centered in the bounds; 90 by 90
                        // bounds with default ratios give inner radius 30 and thickness 10, so
                        // innerRect is 60 wide and outerRect 80.
                        innerRect.inset(centerX - innerRadius, centerY - innerRadius);
                        RectF outerRect = new RectF(innerRect);
                        outerRect.inset(-thickness, -thickness);
                        if (this.arcPath == null) {
                            this.arcPath = new Path();
                        } else {
                            this.arcPath.reset();
                        }

                        Path ringPath = this.arcPath;
                        // A full sweep adds two ovals wound in opposite directions so the center
                        // stays hollow; a partial sweep traces the outer arc forward and the inner
                        // arc back into one closed band, filled even-odd.
                        if (sweep >= 360.0F || sweep <= -360.0F) {
                            ringPath.addOval(outerRect, Path.Direction.CW);
                            ringPath.addOval(innerRect, Path.Direction.CCW);
                        } else {
                            ringPath.setFillType(Path.FillType.EVEN_ODD);
                            ringPath.moveTo(centerX + innerRadius, centerY);
                            ringPath.lineTo(centerX + innerRadius + thickness, centerY);
                            ringPath.arcTo(outerRect, 0.0F, sweep, false);
                            ringPath.arcTo(innerRect, sweep, -sweep, false);
                            ringPath.close();
                        }
                    }

                    this.draw(canvas, this.fillPaint, this.strokePaint, hasStroke, this.arcPath);
            }

            // Restoring composites the layer with the layer paint's alpha and filter; otherwise
            // the saved alphas go back so the next draw scales from the originals rather than
            // compounding.
            if (needSeparateLayer) {
                canvas.restore();
            } else {
                this.fillPaint.setAlpha(fillAlpha);
                if (hasStroke) {
                    this.strokePaint.setAlpha(strokeAlpha);
                }
            }
        }
    }

    /**
     * Used by the per-corner rectangle and the ring: the fill first, then the stroke over it.
     */
    private void draw(Canvas canvas, Paint fill, Paint stroke, boolean hasStroke, Path path) {
        canvas.drawPath(path, fill);
        if (hasStroke) {
            canvas.drawPath(path, stroke);
        }
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        ShapeState shapeState = this.state;
        ColorStateList colors = shapeState.fillColors;
        boolean changed = false;
        if (colors != null) {
            int fillColor = colors.getColorForState(stateSet, 0);
            if (this.fillPaint.getColor() != fillColor) {
                this.fillPaint.setColor(fillColor);
                changed = true;
            }
        }

        Paint stroke = this.strokePaint;
        if (stroke != null) {
            colors = shapeState.strokeColors;
            if (colors != null) {
                int strokeColor = colors.getColorForState(stateSet, 0);
                if (stroke.getColor() != strokeColor) {
                    stroke.setColor(strokeColor);
                    changed = true;
                }
            }
        }

        if (changed) {
            this.invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public final boolean isStateful() {
        // True when Drawable itself is stateful or any non-null fill, stroke or secondary tint
        // list varies by state.
        ShapeState shapeState = this.state;
        return super.isStateful() || shapeState.fillColors != null && shapeState.fillColors.isStateful() || shapeState.strokeColors != null && shapeState.strokeColors.isStateful() || shapeState.secondaryTint != null && shapeState.secondaryTint.isStateful();
    }

    @Override
    public final int getChangingConfigurations() {
        return super.getChangingConfigurations() | this.state.getChangingConfigurations();
    }

    @Override
    public final void setAlpha(int alpha) {
        // Invalidates only on an actual change; the value scales the paint alphas at draw time
        // rather than altering the paints.
        if (alpha != this.alpha) {
            this.alpha = alpha;
            this.invalidateSelf();
        }
    }

    @Override
    public final int getAlpha() {
        return this.alpha;
    }

    @Override
    public final void setDither(boolean dither) {
        // Writes into the state, so every drawable still sharing that state, until it mutates,
        // sees the change.
        if (dither != this.state.dither) {
            this.state.dither = dither;
            this.invalidateSelf();
        }
    }

    @Override
    public final ColorFilter getColorFilter() {
        return this.colorFilter;
    }

    @Override
    public final void setColorFilter(ColorFilter filter) {
        // An explicit filter takes precedence over the tint filter in draw.
        if (filter != this.colorFilter) {
            this.colorFilter = filter;
            this.invalidateSelf();
        }
    }

    /**
     * Opaque only at full alpha, with an opaque shape state, an opaque fill color and an opaque or
     * absent stroke.
     */
    @Override
    public final int getOpacity() {
        return this.alpha == 255 && this.state.opaque
                && (this.state.strokeWidth < 0 || this.strokePaint == null || isOpaqueColor(this.strokePaint.getColor()))
                && isOpaqueColor(this.fillPaint.getColor()) ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Dropping arcPath forces the ring to be rebuilt even when its sweep does not follow the
        // level.
        this.arcPath = null;
        this.pathDirty = true;
        this.boundsDirty = true;
    }

    @Override
    protected final boolean onLevelChange(int level) {
        // Always reports a change, even for shapes that ignore the level; only a ring whose sweep
        // follows the level draws differently.
        super.onLevelChange(level);
        this.boundsDirty = true;
        this.pathDirty = true;
        this.invalidateSelf();
        return true;
    }

    /**
     * Recomputes only while boundsDirty, then reports whether the inset rect has area.
     */
    private boolean updateBounds() {
        if (this.boundsDirty) {
            this.boundsDirty = false;
            Rect bounds = this.getBounds();
            float inset = 0.0F;
            if (strokePaint != null) {
                // Half the stroke width keeps a centered stroke inside the bounds; a 4-pixel
                // stroke insets 2 on each side.
                inset = strokePaint.getStrokeWidth() * 0.5F;
            }

            ShapeState shapeState = this.state;
            this.boundsRect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
            int[] colors = shapeState.gradientColors;
            if (colors != null) {
                RectF rect = this.boundsRect;
                float startX = rect.right;
                float startY = rect.top;
                float right = rect.right;
                float width = rect.width();
                float endY = rect.bottom;
                // The gradient runs from the top-right corner to the middle of the bottom edge;
                // bounds 0,0,100,50 with no stroke give a line from (100,0) to (50,50).
                this.fillPaint.setShader(new LinearGradient(startX, startY, right - width / 2.0F, endY, colors, shapeState.gradientPositions, Shader.TileMode.CLAMP));
                if (shapeState.fillColors == null) {
                    // With no fill list, opaque black lets the shader draw at the full paint
                    // alpha.
                    fillPaint.setColor(Color.BLACK);
                }
            }
        }

        return !this.boundsRect.isEmpty();
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.state.intrinsicWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.state.intrinsicHeight;
    }

    @Override
    public final ConstantState getConstantState() {
        // Records the current changing configurations into the shared state before handing it out
        // for newDrawable.
        this.state.changingConfigs = this.getChangingConfigurations();
        return this.state;
    }

    @Override
    public final Drawable mutate() {
        // Copies the state only on the first call; applyState then rebuilds the paints from the
        // copy, and later calls return this unchanged.
        if (!this.mutated && super.mutate() == this) {
            this.state = new ShapeState(this.state);
            this.applyState();
            this.mutated = true;
        }

        return this;
    }

    static boolean isOpaqueColor(int color) {
        // Tests the top byte for full alpha: 0xFF336699 is opaque, 0x80336699 is not.
        return (color >> 24 & 255) == 255;
    }

    /**
     * The fill color comes from the fill list for the current state, else black when a gradient
     * exists or transparent otherwise. A non-negative strokeWidth makes a new stroke paint, dashed
     * when dashOn is non-zero. The method ends by marking the bounds dirty and recomputing
     * opacity.
     */
    private void applyState() {
        ShapeState shapeState = this.state;
        int[] drawableState;
        if (shapeState.fillColors != null) {
            drawableState = this.getState();
            int fillColor = shapeState.fillColors.getColorForState(drawableState, 0);
            this.fillPaint.setColor(fillColor);
        } else if (shapeState.gradientColors == null) {
            this.fillPaint.setColor(Color.TRANSPARENT);
        } else {
            this.fillPaint.setColor(Color.BLACK);
        }

        this.padding = shapeState.padding;
        if (shapeState.strokeWidth >= 0) {
            this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint stroke = this.strokePaint;
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(shapeState.strokeWidth);
            if (shapeState.strokeColors != null) {
                drawableState = this.getState();
                int strokeColor = shapeState.strokeColors.getColorForState(drawableState, 0);
                this.strokePaint.setColor(strokeColor);
            }

            if (shapeState.dashOn != 0.0F) {
                DashPathEffect dashEffect = new DashPathEffect(new float[]{shapeState.dashOn, shapeState.dashOff}, 0.0F);
                this.strokePaint.setPathEffect(dashEffect);
            }
        }

        this.boundsDirty = true;
        shapeState.updateOpaque();
    }

}
