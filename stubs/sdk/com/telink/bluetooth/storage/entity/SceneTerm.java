// Stand-in for the vendor's BLE-mesh SDK entity SceneTerm (not served by any registry): only the String key and the column the helpers query.
package com.telink.bluetooth.storage.entity;

public class SceneTerm implements IEntity {
    public String id;
    public String deviceId;
}
