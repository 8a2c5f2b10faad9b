/*
 * Builds a progress ring drawable. The Builder fills the fields of a single instance and create
 * hands back that same object; setProgress, setCircleScale and setRingAlpha then change it and
 * redraw. draw paints three layers in order: the centre fill, a one-pixel outline, and the arc on
 * top. All three are centred in the bounds and sized from their shorter side.
 */
package com.mibetia.vapor.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A ring whose arc runs from the start angle as far round as the progress (0..1), a thin outline
 * circle, and a filled centre sized by the circle scale (0..1).
 */
public class CircularProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float progress;
    private float circleScale;
    private int startAngle;
    private int ringWidth;
    private int centerColor;
    private int outlineColor;
    private int ringColor;
    private int ringAlpha = 255;

    /**
     * Private, so instances come only from the Builder.
     */
    private CircularProgressDrawable() {
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public void setCircleScale(float circleScale) {
        this.circleScale = circleScale;
        invalidateSelf();
    }

    public void setRingAlpha(int ringAlpha) {
        this.ringAlpha = ringAlpha;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerColor);
        // At scale 1 the fill reaches the inner edge of the ring; at 0 it vanishes.
        canvas.drawCircle(cx, cy, (radius - ringWidth) * circleScale, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(outlineColor);
        // Drawn 1 px in so the 1 px stroke stays inside the bounds.
        canvas.drawCircle(cx, cy, radius - 1, paint);

        // A stroke is centred on its path, so a path at radius minus half the width keeps the ring
        // inside the bounds. For 100 px bounds and a 10 px ring, the path radius is 45 and the
        // stroke covers 40 to 50.
        float r = radius - ringWidth / 2f;
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        paint.setAlpha(ringAlpha);
        // The sweep grows with progress: 0.25 gives a 90 degree arc and 1 a full ring.
        canvas.drawArc(arcBounds, startAngle, 360 * progress, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private final CircularProgressDrawable drawable = new CircularProgressDrawable();

        /** The arc's start angle in degrees, 0 at three o'clock, clockwise. */
        public Builder setProgressFactor(int startAngle) {
            drawable.startAngle = startAngle;
            return this;
        }

        public Builder setRingWidth(int ringWidth) {
            drawable.ringWidth = ringWidth;
            return this;
        }

        public Builder setCenterColor(int color) {
            drawable.centerColor = color;
            return this;
        }

        public Builder setOutlineColor(int color) {
            drawable.outlineColor = color;
            return this;
        }

        public Builder setRingColor(int color) {
            drawable.ringColor = color;
            return this;
        }

        public Builder setRingAlpha(int alpha) {
            drawable.ringAlpha = alpha;
            return this;
        }

        /**
         * Returns the one instance this builder made, so calling create twice gives the same
         * drawable.
         */
        public CircularProgressDrawable create() {
            return drawable;
        }
    }
}
