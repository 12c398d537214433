/*
 * Holds three group ids, a mesh address and a string id for one remote. Equality and hashing use
 * the three group ids and meshAddress but ignore id, so two remotes that differ only by id count
 * as the same entry in sets and maps.
 */
package com.garnorex.ble.library.bean;

public class Remote {
    private int groupId_first;
    private int groupId_scound;
    private int groupId_third;
    private int meshAddress;
    private String id;

    public Remote(int groupId_first, int groupId_scound, int groupId_third, int meshAddress, String id) {
        this.groupId_first = groupId_first;
        this.groupId_scound = groupId_scound;
        this.groupId_third = groupId_third;
        this.meshAddress = meshAddress;
        this.id = id;
    }

    public int getGroupId_first() {
        return groupId_first;
    }

    public void setGroupId_first(int groupId_first) {
        this.groupId_first = groupId_first;
    }

    public int getGroupId_scound() {
        return groupId_scound;
    }

    public void setGroupId_scound(int groupId_scound) {
        this.groupId_scound = groupId_scound;
    }

    public int getGroupId_third() {
        return groupId_third;
    }

    public void setGroupId_third(int groupId_third) {
        this.groupId_third = groupId_third;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof Remote) {
            Remote remote = (Remote) o;
            if (this.getGroupId_first() == remote.getGroupId_first()
                    && this.getGroupId_scound() == remote.getGroupId_scound()
                    && this.getGroupId_third() == remote.getGroupId_third()
                    && this.getMeshAddress() == remote.getMeshAddress())
                return true;
            else return false;
        } else return false;

    }

    @Override
    public int hashCode() {
        int result = this.getGroupId_first();
        result = 31*result+this.getGroupId_scound();
        result = 31*result+this.getGroupId_third();
        result = 31*result+this.getMeshAddress();
        return result;
    }
}
