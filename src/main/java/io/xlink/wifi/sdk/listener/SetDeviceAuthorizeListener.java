/*
 * Turns a set-authorize-code response into a main-thread callback carrying the device, the result
 * code and the message id.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.Packet;
import io.xlink.wifi.sdk.event.BaseListener;
import io.xlink.wifi.sdk.util.XTUtils;

public abstract class SetDeviceAuthorizeListener extends BaseListener {

    @Override
    public final void onResponse(final Packet packet) {
        XTUtils.postToMainThread(new Runnable() {
            public void run() {
                // Math.abs makes a negative message id positive before the callback; the abs of
                // Integer.MIN_VALUE stays negative.
                onSetLocalDeviceAuthorizeCode(packet.device, packet.code, Math.abs(packet.messageId));
            }
        });
    }

    public abstract void onSetLocalDeviceAuthorizeCode(XDevice device, int code, int messageId);
}
