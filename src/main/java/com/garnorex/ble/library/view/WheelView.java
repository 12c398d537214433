/*
 * The wheel's state is currentItem plus scrollingOffset, and each row is drawn at centre + i *
 * itemHeight + offset. Finger moves feed pixel deltas to doScroll, which folds each whole item of
 * offset into currentItem. On release a Scroller fling starts, and computeScroll passes its
 * per-frame progress to doScroll. When the fling ends with a partial offset, computeScroll starts
 * a short scroll onto the nearest item, then clears isScrolling and notifies the listeners.
 * setCurrentItem reads the adapter's count, so setAdapter must be called first.
 */
package com.garnorex.ble.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel over a WheelAdapter. The current item sits in the middle between two
 * lines with visibleItems rows in view; dragging and flinging scroll it, and on release it
 * settles on the nearest item. When cyclic, the first item follows the last.
 */
public class WheelView extends View {

    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    private static final int SETTLE_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Rows are twice the text height: 20 sp text gives 40 sp rows, so the default 5 rows ask for
     * 200 sp of height.
     */
    private final int itemHeight;
    /** Pixels the items are moved down from their rest position, always within one item. */
    private int scrollingOffset;
    /**
     * Set by the first move or release and cleared only when the wheel rests at zero offset.
     * computeScroll does nothing while it is false.
     */
    private boolean isScrolling;
    private float lastTouchY;
    /**
     * The scroller's previous y. computeScroll uses it to pass only the change since the last
     * frame. It is reset to 0 before each fling and settle, because both start from y = 0.
     */
    private int lastScrollY;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        itemHeight = (int) (textPaint.getTextSize() * 2);
        scroller = new Scroller(context);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Drops any partial scroll. requestLayout is needed because the measured width depends on
        // the adapter's longest item.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = adapter.getItemsCount();
        // Example with 10 items: -1 becomes (-1 % 10 + 10) % 10 = 9, and 23 becomes 3.
        if (cyclic)
            index = (index % count + count) % count;
        else if (index < 0 || index >= count)
            return;
        // Stops any running fling so it cannot move the wheel off the new item. If a scroll was
        // running, the next frame finds the scroller stopped at zero offset and reports
        // onScrollingFinished.
        scroller.forceFinished(true);
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the width of "0" times the longest item's length, plus two text sizes of
        // padding. With no adapter a length of 2 is assumed.
        int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
        int width = (int) (textPaint.measureText("0") * length + textPaint.getTextSize() * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float halfItem = itemHeight / 2f;
        canvas.drawLine(0, centerY - halfItem, getWidth(), centerY - halfItem, linePaint);
        canvas.drawLine(0, centerY + halfItem, getWidth(), centerY + halfItem, linePaint);
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        int count = adapter.getItemsCount();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // drawText takes a baseline, so this shift centres the glyphs vertically on y.
        float textShift = -(metrics.ascent + metrics.descent) / 2;
        // One extra row on each side, so rows partly scrolled into view are drawn at the edges.
        // With 5 visible rows, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic)
                index = (index % count + count) % count;
            else if (index < 0 || index >= count)
                continue;
            float y = centerY + i * itemHeight + scrollingOffset;
            // Rows fade out towards the edges; the row on the centre is drawn dark.
            float distance = Math.min(Math.abs(y - centerY) / (centerY + halfItem), 1f);
            // With 5 rows of 40 px, centerY is 100, the divisor is 120 and the threshold is 0.1. A
            // row is therefore dark only while it is within 12 px of the centre.
            textPaint.setColor(distance < 0.5f / visibleItems ? Color.DKGRAY : Color.GRAY);
            // Alpha falls from 255 at the centre to 51 at the edges.
            textPaint.setAlpha((int) (255 * (1 - distance * 0.8f)));
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y + textShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null)
            return false;
        // One tracker is obtained for each gesture and recycled on release.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The first move of a gesture fires onScrollingStarted; later moves do nothing
                // here.
                startScrolling();
                // Moving the finger down gives a positive delta, which moves the rows down and
                // brings earlier items to the centre.
                doScroll((int) (event.getY() - lastTouchY));
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                startScrolling();
                lastScrollY = 0;
                // The y bounds are huge in both directions, so only velocity and friction end the
                // fling. Even at zero velocity this leads computeScroll into the settle step.
                scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (!isScrolling)
            return;
        if (scroller.computeScrollOffset()) {
            doScroll(scroller.getCurrY() - lastScrollY);
            lastScrollY = scroller.getCurrY();
            invalidate();
        } else if (scrollingOffset != 0) {
            // Settles on the nearest item once the fling has run out.
            int delta = -scrollingOffset;
            // Example with 40 px rows: an offset of 25 gives a delta of 15. doScroll then folds
            // the 40 into currentItem, leaving an offset of 0. An offset of -10 gives a delta of
            // 10, back onto the same item.
            if (scrollingOffset > itemHeight / 2)
                delta = itemHeight - scrollingOffset;
            else if (scrollingOffset < -itemHeight / 2)
                delta = -itemHeight - scrollingOffset;
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
            invalidate();
        } else {
            isScrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners)
                listener.onScrollingFinished(this);
        }
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners)
                listener.onScrollingStarted(this);
        }
    }

    /**
     * Moves the items by delta pixels; every full item passed changes the current item. A
     * non-cyclic wheel stops at its first and last items.
     */
    private void doScroll(int delta) {
        int count = adapter.getItemsCount();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so passed has the offset's sign. Example: 40 px
        // rows, currentItem 5, offset 30 plus a delta of 60 gives 90. passed is 2, position is 3
        // and the offset left is 10.
        int passed = scrollingOffset / itemHeight;
        int position = currentItem - passed;
        if (cyclic) {
            position = (position % count + count) % count;
        } else if (position <= 0) {
            position = 0;
            passed = currentItem;
            scrollingOffset = Math.min(scrollingOffset - passed * itemHeight, 0) + passed * itemHeight;
        } else if (position >= count - 1) {
            position = count - 1;
            passed = currentItem - count + 1;
            scrollingOffset = Math.max(scrollingOffset - passed * itemHeight, 0) + passed * itemHeight;
        }
        currentItem = position;
        scrollingOffset -= passed * itemHeight;
        invalidate();
    }
}
