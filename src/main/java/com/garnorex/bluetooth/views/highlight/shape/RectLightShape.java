package com.garnorex.bluetooth.views.highlight.shape;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garnorex.bluetooth.views.highlight.HighLight;

/**
 * Clear area as a (rounded) rectangle around the anchor: grown by dx/dy on each side, corners
 * rx/ry, edge softened by blurRadius (0 = sharp). All values in pixels.
 */
public class RectLightShape implements HighLight.LightShape {
    private float dx;
    private float dy;
    private float blurRadius;
    private float rx;
    private float ry;

    public RectLightShape(float dx, float dy, float blurRadius, float rx, float ry) {
        this.dx = dx;
        this.dy = dy;
        this.blurRadius = blurRadius;
        this.rx = rx;
        this.ry = ry;
    }

    @Override
    public void draw(Canvas canvas, RectF rectF, Paint paint) {
        // A copy, so the stored anchor rect does not grow again on every redraw.
        RectF rect = new RectF(rectF);
        // A negative inset grows the rect. Example: dx 10 turns a 100-wide anchor into 120.
        rect.inset(-dx, -dy);
        // The paint is shared by all items, so the mask filter is set every time and no blur
        // carries over to the next shape.
        paint.setMaskFilter(blurRadius > 0 ? new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL) : null);
        // rx and ry of 0 give square corners.
        canvas.drawRoundRect(rect, rx, ry, paint);
    }
}
