/*
 * Turns a set-data-point response into a main-thread callback carrying the device, the result code
 * and the message id.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.Packet;
import io.xlink.wifi.sdk.event.BaseListener;
import io.xlink.wifi.sdk.util.XTUtils;

public abstract class SetDataPointListener extends BaseListener {

    @Override
    public final void onResponse(final Packet packet) {
        XTUtils.postToMainThread(new Runnable() {
            public void run() {
                // Unlike the pipe, access key and authorize listeners, the message id is passed
                // without Math.abs, so a negative id reaches the subclass unchanged.
                onSetDataPoint(packet.device, packet.code, packet.messageId);
            }
        });
    }

    public abstract void onSetDataPoint(XDevice device, int code, int messageId);
}
