// Stand-in for the vendor's BLE-mesh SDK entity Profile (not served by any registry): only the String key.
package com.telink.bluetooth.storage.entity;

public class Profile implements IEntity {
    public String id;
}
