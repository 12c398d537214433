// Stand-in for the vendor's BLE-mesh SDK entity Device (not served by any registry): only the String key and the column the helpers query.
package com.telink.bluetooth.storage.entity;

public class Device implements IEntity {
    public String id;
    public String macAddress;
}
