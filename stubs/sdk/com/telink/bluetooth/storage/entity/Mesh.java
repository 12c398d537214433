// Stand-in for the vendor's BLE-mesh SDK entity Mesh (not served by any registry): only the String key.
package com.telink.bluetooth.storage.entity;

public class Mesh implements IEntity {
    public String id;
}
