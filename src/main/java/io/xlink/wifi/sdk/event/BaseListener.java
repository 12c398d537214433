package io.xlink.wifi.sdk.event;

import io.xlink.wifi.sdk.encoder.Packet;

/**
 * 事件监听器基类
 *
 */
public abstract class BaseListener {

    /**
     * 事件响应
     * @param packet
     */
    public abstract void onResponse( Packet packet);
}
