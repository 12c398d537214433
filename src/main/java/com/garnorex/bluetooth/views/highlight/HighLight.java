package com.garnorex.bluetooth.views.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnorex.bluetooth.views.highlight.shape.RectLightShape;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: an overlay on the activity's content that dims everything except the
 * rectangles of the given views and shows a tip layout placed by each view's position callback.
 */
public class HighLight {

    /**
     * Places a tip: rightMargin and bottomMargin are the anchor's distances to the content's right
     * and bottom edges, rectF is the anchor in content coordinates; the callback fills marginInfo.
     */
    public interface OnPosCallback {
        void getPosition(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /**
     * Draws the clear area for one anchor; paint erases the dimming.
     */
    public interface LightShape {
        void draw(Canvas canvas, RectF rectF, Paint paint);
    }

    /**
     * Tip margins in pixels. A side left at -1 is unset: the tip is placed against the sides set.
     */
    public static class MarginInfo {
        /**
         * -1 marks a side as unset. show treats it as a margin of 0 and places the tip by gravity
         * on the sides that are set.
         */
        public float leftMargin = -1;
        public float topMargin = -1;
        public float rightMargin = -1;
        public float bottomMargin = -1;
    }

    /**
     * rect is filled in by show and read on every onDraw.
     */
    private static class Item {
        int viewId;
        int decorLayoutId;
        OnPosCallback callback;
        LightShape shape;
        RectF rect;
    }

    /**
     * An ARGB value with alpha 0xCC, that is 204 of 255, about 80% black.
     */
    private static final int DIM_COLOR = 0xCC000000;

    private Activity activity;
    private boolean autoRemove = true;
    private boolean intercept = true;
    private List<Item> items = new ArrayList<>();
    private View overlay;

    public HighLight(Context context) {
        // The context must be an Activity. The cast throws for any other context.
        activity = (Activity) context;
    }

    /**
     * true: a tap anywhere on the overlay removes it.
     */
    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /**
     * true: touches stop at the overlay; false: they reach the screen below.
     */
    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /**
     * shape null gives a plain rectangle.
     */
    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback callback, LightShape shape) {
        Item item = new Item();
        item.viewId = viewId;
        item.decorLayoutId = decorLayoutId;
        item.callback = callback;
        // With all values 0, the default clears exactly the anchor's rectangle with sharp corners.
        item.shape = shape != null ? shape : new RectLightShape(0, 0, 0, 0, 0);
        items.add(item);
        return this;
    }

    /**
     * Measures the anchors where they are now, so it must run after the activity is laid out.
     */
    public void show() {
        // The overlay is added to the content view, so every rectangle is worked out relative to
        // it.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout layer = new HighLightView(activity);
        int[] origin = new int[2];
        int[] location = new int[2];
        content.getLocationInWindow(origin);
        for (Item item : items) {
            View anchor = activity.findViewById(item.viewId);
            // The anchor must exist in this activity and be laid out now; its position is not read
            // again later.
            anchor.getLocationInWindow(location);
            // Example: an anchor at window (40, 300) with content at (0, 80) gives left 40 and top
            // 220.
            float left = location[0] - origin[0];
            float top = location[1] - origin[1];
            item.rect = new RectF(left, top, left + anchor.getWidth(), top + anchor.getHeight());
            MarginInfo info = new MarginInfo();
            // Example: in content 1080 wide, a rect ending at x 1000 gets a rightMargin of 80.
            item.callback.getPosition(content.getWidth() - item.rect.right, content.getHeight() - item.rect.bottom, item.rect, info);

            // Inflated against the layer but not attached, so its LayoutParams are FrameLayout's
            // and the cast below holds.
            View tip = LayoutInflater.from(activity).inflate(item.decorLayoutId, layer, false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tip.getLayoutParams();
            // RIGHT only when left is unset and right is set, LEFT otherwise. BOTTOM and TOP
            // follow the same rule. Example: a right and top margin give RIGHT|TOP.
            params.gravity = (info.leftMargin < 0 && info.rightMargin >= 0 ? Gravity.RIGHT : Gravity.LEFT)
                    | (info.topMargin < 0 && info.bottomMargin >= 0 ? Gravity.BOTTOM : Gravity.TOP);
            // Unset sides (-1) become margin 0.
            params.setMargins((int) Math.max(0, info.leftMargin), (int) Math.max(0, info.topMargin),
                    (int) Math.max(0, info.rightMargin), (int) Math.max(0, info.bottomMargin));
            layer.addView(tip);
        }
        // Added last, so the overlay draws over every existing child of the content view.
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = layer;
    }

    public void remove() {
        // Safe to call twice, as happens when a tap's posted removal follows a direct call.
        if (overlay != null && overlay.getParent() != null)
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
    }

    private class HighLightView extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HighLightView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default, which would leave out the dimming and the
            // holes.
            setWillNotDraw(false);
            // A software layer of its own, so clearing pixels opens a hole down to the screen.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // onDraw runs before the children draw, so the tips stay undimmed above the dark
            // layer.
            canvas.drawColor(DIM_COLOR);
            for (Item item : items)
                item.shape.draw(canvas, item.rect, clearPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without intercepting only the press arrives here. Removal is posted so the view
            // tree is not changed while the touch is being dispatched.
            if (autoRemove && (event.getAction() == MotionEvent.ACTION_UP || !intercept)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                });
            }
            return intercept;
        }
    }
}
