// Stand-in for the vendor's BLE-mesh SDK entity Group (not served by any registry): only the String key.
package com.telink.bluetooth.storage.entity;

public class Group implements IEntity {
    public String id;
}
