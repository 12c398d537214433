/*
 * Turns a subscribe-key response into a main-thread callback with the device, the result code and
 * the subscribe key read from that device.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.Packet;
import io.xlink.wifi.sdk.event.BaseListener;
import io.xlink.wifi.sdk.manage.XDeviceManage;
import io.xlink.wifi.sdk.util.XTUtils;

public abstract class GetSubscribeKeyListener extends BaseListener {

    @Override
    public final void onResponse(final Packet packet) {
        // The cache is refreshed before the callback is posted, so XDeviceManage already holds
        // this packet's device when onGetSubscribekey runs.
        XDeviceManage.getInstance().updataDevice(packet.device);
        XTUtils.postToMainThread(new Runnable() {
            public void run() {
                onGetSubscribekey(packet.device, packet.code, packet.device.getSubKey());
            }

        });

    }

    public abstract void onGetSubscribekey(XDevice device, int code, int subKey);
}
