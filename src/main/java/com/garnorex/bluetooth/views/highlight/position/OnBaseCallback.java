package com.garnorex.bluetooth.views.highlight.position;

import android.content.res.Resources;

import com.garnorex.bluetooth.views.highlight.HighLight;

/**
 * Common part of the tip placements: offset is the gap between anchor and tip, given in dp and
 * kept in pixels.
 */
public abstract class OnBaseCallback implements HighLight.OnPosCallback {
    protected float offset;

    public OnBaseCallback() {
    }

    public OnBaseCallback(float offset) {
        // Example: an offset of 8 dp at density 2.0 is kept as 16 px. The no-arg constructor
        // leaves the offset at 0.
        this.offset = offset * Resources.getSystem().getDisplayMetrics().density;
    }
}
