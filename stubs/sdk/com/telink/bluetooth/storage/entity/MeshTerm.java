// Stand-in for the vendor's BLE-mesh SDK entity MeshTerm (not served by any registry): only the String key and the columns the helpers query.
package com.telink.bluetooth.storage.entity;

public class MeshTerm implements IEntity {
    public String id;
    public String meshId;
    public String itemKey;
}
