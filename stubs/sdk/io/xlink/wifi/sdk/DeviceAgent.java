// Stand-in for the vendor's IoT SDK class DeviceAgent (not served by any registry): only the members the tree calls.
package io.xlink.wifi.sdk;

import io.xlink.wifi.sdk.udp.UdpSendPacket;

public class DeviceAgent {
    private static DeviceAgent instance;

    public static synchronized DeviceAgent getInstance() {
        if (instance == null) {
            instance = new DeviceAgent();
        }
        return instance;
    }

    /**
     * Records the network the device is on; XDeviceManage passes -1 for every LAN device when the
     * network changes.
     */
    public XDevice setSsid(XDevice device, int ssid) {
        device.ssid = ssid;
        return device;
    }

    /**
     * Finds the device again on the LAN by its MAC address, with its timeout count cleared.
     */
    public void reconnectDevice(XDevice device) {
        device.timeoutCount = 0;
        UdpSendPacket.getInstance().sendScanByMac(device, null);
    }
}
