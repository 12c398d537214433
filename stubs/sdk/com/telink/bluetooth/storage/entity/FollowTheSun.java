// Stand-in for the vendor's BLE-mesh SDK entity FollowTheSun (not served by any registry): only the String key.
package com.telink.bluetooth.storage.entity;

public class FollowTheSun implements IEntity {
    public String id;
}
