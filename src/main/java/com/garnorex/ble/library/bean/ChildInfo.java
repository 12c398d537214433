/*
 * Selectable list entry holding an id, a name, a mesh address, a room id and a connection status,
 * with a choice flag that every constructor starts at false. Equality uses id and name, while
 * hashCode uses id alone. The two stay consistent because equal entries always share an id.
 */
package com.garnorex.ble.library.bean;

import com.telink.bluetooth.light.ConnectionStatus;

public class ChildInfo {
    private String id;
    private String name;
    private boolean isChoosed;
    private int meshAddress;
    private int roomId;
    private ConnectionStatus connectionStatus;

    public ChildInfo(String id, String name, int meshAddress) {
        this.id = id;
        this.name = name;
        this.meshAddress = meshAddress;
        this.isChoosed = false;
    }

    public ChildInfo(String id, String name, int meshAddress,int roomId) {
        this.id = id;
        this.name = name;
        this.meshAddress = meshAddress;
        this.roomId = roomId;
        this.isChoosed = false;
    }

    /**
     * This constructor sets the connection status, which the other two constructors leave null.
     */
    public ChildInfo(String id, String name, int meshAddress, ConnectionStatus connectionStatus){
        this.id = id;
        this.name = name;
        this.meshAddress = meshAddress;
        this.roomId = roomId;
        this.connectionStatus = connectionStatus;
        this.isChoosed = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /**
     * Mesh address, room, status and the choice flag do not count, so ("7", "Lamp", 1) equals
     * ("7", "Lamp", 2).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChildInfo childInfo = (ChildInfo) o;

        return     (id != null ? id.equals(childInfo.id) : childInfo.id == null)
                && (name != null ? name.equals(childInfo.name) : childInfo.name == null);
    }

    /**
     * Calling setId while the entry sits in a hash-based collection changes this value, so the
     * collection can no longer find it; setName affects only equals.
     */
    @Override
    public int hashCode() {
        return  (id != null ? id.hashCode() : 0);
    }
}
