/*
 * Turns a subscribe response into a main-thread callback carrying the device and the result code,
 * after storing that device in the cache.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.Packet;
import io.xlink.wifi.sdk.event.BaseListener;
import io.xlink.wifi.sdk.manage.XDeviceManage;
import io.xlink.wifi.sdk.util.XTUtils;

public abstract class SubscribeDeviceListener extends BaseListener {

    @Override
    public final void onResponse(final Packet packet) {
        // The cache update runs on the receiving thread before posting, so onSubscribeDevice
        // already sees the cached device.
        XDeviceManage.getInstance().updataDevice(packet.device);
        XTUtils.postToMainThread(new Runnable() {
            public void run() {
                onSubscribeDevice(packet.device, packet.code);
            }
        });
    }

    public abstract void onSubscribeDevice(XDevice device, int code);
}
