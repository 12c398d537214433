// Stand-in for the vendor's BLE-mesh SDK entity GroupTerm (not served by any registry): only the String key and the columns the helpers query.
package com.telink.bluetooth.storage.entity;

public class GroupTerm implements IEntity {
    public String id;
    public String groupId;
    public String itemKey;
}
