/*
 * onSizeChanged derives the centre and radius from the view size, builds both gradients and puts
 * the marker back in the middle. Each touch goes through pick, which clamps the point to the
 * wheel, turns its angle into a hue and its distance into a saturation, stores the result in color
 * and redraws. onDraw paints the hue sweep, then the white radial fade over it, then the marker.
 * The listener reads the shared color field after each pick.
 */
package com.garnorex.ble.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle picks the hue (red at 3 o'clock, clockwise through yellow, green, cyan,
 * blue and magenta) and the distance from the centre the saturation (white in the middle, full
 * colour at the rim). Dragging reports onMoveColor for every move and onColorChanged on release.
 * While closed (setIsOpen(false)) the wheel is drawn grey and ignores touches.
 */
public class RGBPickView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);

        void onMoveColor(int color);
    }

    /**
     * Red sits at both ends so the sweep closes without a seam. The null positions space the seven
     * colours 60 degrees apart, which matches the HSV hues 0, 60, 120 and so on that pick passes
     * to HSVToColor.
     */
    private static final int[] HUE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A saturation-0 matrix. Used as the hue paint's filter while closed, it draws the wheel grey.
     */
    private final ColorMatrixColorFilter greyFilter;
    private OnColorChangedListener listener;
    private boolean isOpen = true;
    private float centerX, centerY, radius;
    private float markerX, markerY;
    private final float markerRadius;
    /**
     * The last picked colour. It starts white, the colour at the centre.
     */
    private int color = Color.WHITE;

    public RGBPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 8 dp marker. onSizeChanged also subtracts this from the radius, so a marker on the
        // rim still fits inside the view.
        markerRadius = 8 * getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(markerRadius / 3);
        markerPaint.setColor(Color.DKGRAY);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        greyFilter = new ColorMatrixColorFilter(matrix);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
        huePaint.setColorFilter(isOpen ? null : greyFilter);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // Example: a 300x200 view at density 2 has a marker radius of 16, so the radius is 100 -
        // 16 = 84. The floor of 1 keeps the radius positive for the divisions in pick.
        radius = Math.max(Math.min(w, h) / 2f - markerRadius, 1);
        huePaint.setShader(new SweepGradient(centerX, centerY, HUE_COLORS, null));
        // White at the centre fades to transparent at the radius and is drawn over the sweep. This
        // gives the same saturation that pick computes as distance / radius.
        whitePaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        markerX = centerX;
        markerY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, whitePaint);
        if (isOpen)
            canvas.drawCircle(markerX, markerY, markerRadius, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isOpen)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                pick(event.getX(), event.getY());
                if (listener != null)
                    listener.onMoveColor(color);
                return true;
            case MotionEvent.ACTION_UP:
                pick(event.getX(), event.getY());
                if (listener != null)
                    listener.onColorChanged(color);
                return true;
        }
        // Any other action, such as ACTION_CANCEL, goes to the default handling and sends no
        // onColorChanged.
        return super.onTouchEvent(event);
    }

    /**
     * Moves the marker to the touch point (kept inside the wheel) and works out its colour.
     */
    private void pick(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float distance = (float) Math.hypot(dx, dy);
        if (distance > radius) {
            // Scales the offset back onto the rim in the same direction. With radius 84, a touch
            // 168 px right of the centre becomes 84 px right.
            dx = dx * radius / distance;
            dy = dy * radius / distance;
            distance = radius;
        }
        markerX = centerX + dx;
        markerY = centerY + dy;
        // Screen y grows downward, so atan2 angles increase clockwise, as the sweep does. Example:
        // a touch 42 px left of the centre gives 180 degrees, which is cyan, at saturation 42 / 84
        // = 0.5.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0)
            hue += 360;
        // The value is fixed at 1, so the picked colours are never darkened.
        color = Color.HSVToColor(new float[]{hue, distance / radius, 1f});
        invalidate();
    }
}
