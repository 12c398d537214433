/*
 * Turns a raw response packet into a typed callback: onResponse is final, so subclasses implement
 * only onConnectDevice, which runs on the main thread with the packet's device and result code.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.Packet;
import io.xlink.wifi.sdk.event.BaseListener;
import io.xlink.wifi.sdk.util.XTUtils;

public abstract class ConnectDeviceListener extends BaseListener {

    @Override
    public final void onResponse(final Packet packet) {
        // The packet is captured by the Runnable and read later on the main thread, not on the
        // thread that received it.
        XTUtils.postToMainThread(new Runnable() {
            public void run() {
                onConnectDevice(packet.device, packet.code);
            }
        });
    }

    public abstract void onConnectDevice(XDevice device, int code);
}
