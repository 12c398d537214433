package com.garnorex.bluetooth.views.highlight.position;

import android.graphics.RectF;

import com.garnorex.bluetooth.views.highlight.HighLight;

/**
 * Tip left of the anchor, top edges aligned, its right edge offset left of the anchor's left.
 */
public class OnLeftPosCallback extends OnBaseCallback {

    public OnLeftPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        // Example: an anchor 80 px from the right edge, 120 px wide, with offset 16, puts the
        // tip's right edge 216 px from the content's right.
        marginInfo.rightMargin = rightMargin + rectF.width() + offset;
        marginInfo.topMargin = rectF.top;
    }
}
