// Stand-in for the vendor's IoT SDK class XDevice (not served by any registry): only the members the tree calls.
package io.xlink.wifi.sdk;

import io.xlink.wifi.sdk.udp.UdpSendPacket;

import java.net.InetAddress;

/**
 * A device as the SDK knows it: LAN address and MAC, cloud device id, LAN session id and
 * subscription key.
 */
public class XDevice {
    /** Pipe sends that went unanswered in a row (XDeviceManage counts them). */
    public int timeoutCount;
    private InetAddress address;
    private String macAddress;
    private int deviceId;
    private int sessionId;
    private int subKey;
    /** Network the device was last reached on; -1 = unknown (DeviceAgent.setSsid). */
    int ssid;

    public InetAddress getAddress() {
        return address;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getSubKey() {
        return subKey;
    }

    /**
     * A device is on the LAN once its local address is known.
     */
    public boolean isLAN() {
        return address != null;
    }

    /**
     * Keeps the LAN session open with a local ping.
     */
    public void checkKeepAlive() {
        UdpSendPacket.getInstance().sendPing(this);
    }
}
