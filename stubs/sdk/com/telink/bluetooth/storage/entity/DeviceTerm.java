// Stand-in for the vendor's BLE-mesh SDK entity DeviceTerm (not served by any registry): only the String key and the columns the helpers query.
package com.telink.bluetooth.storage.entity;

public class DeviceTerm implements IEntity {
    public String id;
    public String deviceId;
    public String itemKey;
}
