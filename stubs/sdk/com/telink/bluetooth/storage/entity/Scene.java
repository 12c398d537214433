// Stand-in for the vendor's BLE-mesh SDK entity Scene (not served by any registry): only the String key.
package com.telink.bluetooth.storage.entity;

public class Scene implements IEntity {
    public String id;
}
