// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.Parameters: named values for the light
// service's scan, mesh update, auto-connect and notify-refresh calls, and the factory for each kind.
package com.telink.bluetooth.light;

import java.util.HashMap;
import java.util.Map;

public class Parameters {

    public static final String PREFIX = "com.telink.bluetooth.light.";

    private final Map<String, Object> values = new HashMap<>();

    public static LeAutoConnectParameters createAutoConnectParameters() {
        return new LeAutoConnectParameters();
    }

    public static LeScanParameters createScanParameters() {
        return new LeScanParameters();
    }

    public static LeUpdateParameters createUpdateParameters() {
        return new LeUpdateParameters();
    }

    public static LeRefreshNotifyParameters createRefreshNotifyParameters() {
        return new LeRefreshNotifyParameters();
    }

    /** The key is PREFIX followed by the name, e.g. PREFIX + "PARAM_TIMEOUT_SECONDS". */
    public void set(String key, Object value) {
        values.put(key, value);
    }

    void put(String name, Object value) {
        set(PREFIX + name, value);
    }

    Object get(String name) {
        return values.get(PREFIX + name);
    }

    int getInt(String name, int unset) {
        Object value = get(name);
        return value == null ? unset : (Integer) value;
    }
}
