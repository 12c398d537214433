// Stand-in for the vendor's BLE-mesh SDK entity Product (not served by any registry): only the String key.
package com.telink.bluetooth.storage.entity;

public class Product implements IEntity {
    public String id;
}
