package com.garnorex.bluetooth.views.highlight.position;

import android.graphics.RectF;

import com.garnorex.bluetooth.views.highlight.HighLight;

/**
 * Tip above the anchor, left edges aligned, its bottom offset above the anchor's top.
 */
public class OnTopPosCallback extends OnBaseCallback {

    /**
     * No offset, so the tip's bottom touches the anchor's top.
     */
    public OnTopPosCallback() {
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = rectF.left;
        // The anchor's distance from the content's bottom plus its height is the distance from its
        // top to the bottom.
        marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
    }
}
