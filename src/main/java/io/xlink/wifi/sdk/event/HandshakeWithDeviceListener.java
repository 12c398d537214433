/*
 * Adapts the generic packet callback into a handshake callback by passing on only the packet's
 * device and result code, and the final override keeps every subclass on that path.
 */
package io.xlink.wifi.sdk.event;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.Packet;

/**
 * 与设备握手事件的监听器
 */
public abstract class HandshakeWithDeviceListener extends BaseListener {

    @Override
    public final void onResponse(Packet packet) {
        onHandshakeWithDevice(packet.device, packet.code);
    }

    /**
     * 与设备握手的事件响应
     *
     * @param device : 涉及到的设备
     * @param result : 结果码
     */
    public abstract void onHandshakeWithDevice(XDevice device, int result);
}
