/*
 * Turns a local pipe send response into a main-thread callback carrying the device, the result
 * code and the message id.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.Packet;
import io.xlink.wifi.sdk.event.BaseListener;
import io.xlink.wifi.sdk.util.XTUtils;

public abstract class SendPipeListener extends BaseListener {

    @Override
    public final void onResponse(final Packet packet) {
        XTUtils.postToMainThread(new Runnable() {
            public void run() {
                // Math.abs turns a negative message id into a positive one before the subclass
                // sees it; the abs of Integer.MIN_VALUE stays negative.
                onSendLocalPipeData(packet.device, packet.code, Math.abs(packet.messageId));
            }
        });

    }

    public abstract void onSendLocalPipeData(XDevice device, int code, int messageId);
}
