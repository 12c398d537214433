/*
 * A serializable room that keeps its devices as a list of mesh addresses and looks the Device
 * objects up through the DeviceMange singleton when asked. Membership is recorded in two places.
 * setDeviceList writes the room id into each device's group id and also into the address list.
 * isOpen scans all managed devices by group id and adds any address the list lacks. getDeviceList
 * turns the addresses back into devices, and equals, hashCode and toString cover all five fields.
 */
package com.garnorex.ble.library.bean;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.R;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RoomManage;
import com.telink.bluetooth.light.ConnectionStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Room implements Serializable {
    public String name;
    public Icon icon = new Icon("livingroom", R.mipmap.livingroom_list, R.mipmap.livingroom_close);
    /**
     * Taken from RoomManage each time a Room is constructed. Deserialization does not run field
     * initializers, so a restored room keeps its saved id.
     */
    public int roomId = RoomManage.getInstance().getNextGroupId();
    public boolean isShowOnHome;
    /**
     * Stays null until a setter or isOpen creates it, and in that state getDeviceList returns null
     * rather than an empty list.
     */
    public List<Integer> deviceListId;

    public boolean isShowOnHome() {
        return isShowOnHome;
    }

    public void setIsShowOnHome(boolean isShowOnHome) {
        this.isShowOnHome = isShowOnHome;
    }


    /**
     * Keeps the caller's list object itself, so later setDeviceList, removeDeviceById and isOpen
     * calls change that same list.
     */
    public void setDeviceListId(List<Integer> deviceList) {
        this.deviceListId = deviceList;
    }

    /**
     * A null argument leaves the room untouched, while an empty one clears the addresses. For
     * devices at mesh 3 and 7 in room 2, both get group id 2 and the list becomes [3, 7],
     * replacing any earlier entries.
     */
    public void setDeviceList(List<Device> deviceList) {
        if (deviceList != null) {
            if (deviceListId == null)
                deviceListId = new ArrayList<>();
            else
                deviceListId.clear();
            for (int i = 0; i < deviceList.size(); i++) {
                Device device = deviceList.get(i);
                device.setGroupId(getRoomId());
                deviceListId.add(device.getMeshAddress());
            }
        }

    }

    public void addDevice() {

    }


    /**
     * The Integer cast selects List.remove(Object), which drops the first entry equal to meshId.
     * Without it, remove(int) would treat a value such as 9 as an index.
     */
    public void removeDeviceById(int meshId) {
        if (deviceListId != null)
            deviceListId.remove((Integer) meshId);
    }


    /**
     * Addresses the manager no longer resolves are skipped in the result but stay in deviceListId.
     */
    public ArrayList<Device> getDeviceList() {
        if (deviceListId == null)
            return null;
        ArrayList<Device> deviceList = new ArrayList<>();
        for (int i = 0; i < deviceListId.size(); i++) {
            Device device = DeviceMange.getInstance().getDeviceByMesh(deviceListId.get(i));
            if (device != null)
                deviceList.add(device);
        }
        return deviceList;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Returns true at the first powered-on device of this room. Before that point, each matched
     * device's address is added if missing, so only a false result guarantees that every group
     * member was recorded.
     */
    public boolean isOpen() {
        List<Device> deviceList = DeviceMange.getInstance().getAllDevices();
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getGroupId() == getRoomId()) {
                // device types 241 and 242 are not counted as an open light
                if ((deviceList.get(i).getConnectionStatus() == ConnectionStatus.ON) && (deviceList.get(i).getDeviceType() != ConstantDeviceType.Remote_control) && (deviceList.get(i).getDeviceType() != ConstantDeviceType.Remote_control2))
                    return true;
                if (deviceListId == null)
                    deviceListId = new ArrayList<>();
                // indexOf boxes the mesh address and compares by value, so an address already
                // present is not added twice.
                if (deviceListId.indexOf(deviceList.get(i).getMeshAddress()) == -1)
                    deviceListId.add(deviceList.get(i).getMeshAddress());
            }
        }
        return false;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Room room = (Room) o;

        if (roomId != room.roomId) return false;
        if (isShowOnHome != room.isShowOnHome) return false;
        if (name != null ? !name.equals(room.name) : room.name != null) return false;
        if (icon != null ? !icon.equals(room.icon) : room.icon != null) return false;
        return deviceListId != null ? deviceListId.equals(room.deviceListId) : room.deviceListId == null;
    }

    /**
     * Uses the same five fields as equals, so any change to deviceListId, including one made by
     * isOpen, changes the hash.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + roomId;
        result = 31 * result + (isShowOnHome ? 1 : 0);
        result = 31 * result + (deviceListId != null ? deviceListId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Room{" +
                "name='" + name + '\'' +
                ", icon=" + icon +
                ", roomId=" + roomId +
                ", isShowOnHome=" + isShowOnHome +
                ", deviceListId=" + deviceListId +
                '}';
    }
}
