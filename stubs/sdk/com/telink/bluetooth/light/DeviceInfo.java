// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.DeviceInfo: what a device event says
// about one node (status code, addresses, product, firmware, firmware-update progress).
package com.telink.bluetooth.light;

public class DeviceInfo {

    /** 0 not connected, 3 logged in, 4 logged out, 10 mesh update done, 12 mesh update failed, 62 firmware id read. */
    public int status;
    public int meshAddress;
    /** Low byte: the product type (lights 0x01..0x97 and 0xB0..0xC5, remotes 0xF1/0xF2). */
    public int productUUID;
    public String macAddress;
    public String deviceName;
    /** "V2.0"-style text. */
    public String firmwareRevision;
    public String firmwareID;
    /** Percent of a firmware image sent (EVENT_OTA_PROGRESS). */
    public int progress;
}
