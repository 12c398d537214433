package com.garnorex.bluetooth.views.highlight.position;

import android.graphics.RectF;

import com.garnorex.bluetooth.views.highlight.HighLight;

/**
 * Tip below the anchor, right edges aligned, its top offset below the anchor's bottom.
 */
public class OnBottomPosCallback extends OnBaseCallback {

    public OnBottomPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        // Right and top are set, left is unset, so show pins the tip with RIGHT|TOP. Example:
        // anchor bottom 220 and offset 16 give top 236.
        marginInfo.rightMargin = rightMargin;
        marginInfo.topMargin = rectF.bottom + offset;
    }
}
