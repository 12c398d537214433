// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.OnlineStatusNotificationParser: decodes
// the payload of an online-status notification into one entry per light.
package com.telink.bluetooth.light;

import java.util.ArrayList;
import java.util.List;

public class OnlineStatusNotificationParser {

    public static class DeviceNotificationInfo {
        public int meshAddress;
        public int brightness;
        /** The colour temperature. */
        public int reserve;
        public ConnectionStatus connectionStatus;
    }

    /**
     * Four bytes per light: mesh address, online flag (0 = offline), brightness (0 = off), colour temperature.
     */
    public static List<DeviceNotificationInfo> parse(byte[] params) {
        List<DeviceNotificationInfo> list = new ArrayList<>();
        for (int i = 0; i + 3 < params.length; i += 4) {
            DeviceNotificationInfo info = new DeviceNotificationInfo();
            info.meshAddress = params[i] & 0xFF;
            info.brightness = params[i + 2] & 0xFF;
            info.reserve = params[i + 3] & 0xFF;
            info.connectionStatus = params[i + 1] == 0 ? ConnectionStatus.OFFLINE
                    : info.brightness == 0 ? ConnectionStatus.OFF : ConnectionStatus.ON;
            list.add(info);
        }
        return list;
    }
}
