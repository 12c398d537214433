/*
 * Plain data holder for one device: addresses, product and bulb type codes, mesh id, display
 * flags, version and icon strings, plus lists of group names, timers, keys and remote addresses.
 * Getters return the stored list objects themselves, and setters store the caller's list without
 * copying. An edit made through either side therefore changes the device's own list. Number fields
 * start at 0, booleans at false and strings at null.
 */
package com.garnorex.ble.library.bean;

import java.util.ArrayList;

public class CloudDevice {
    private String fengWeiID;
    private int deviceAddr;
    private int productUUID;
    private int bulbType;
    private int macAddres;
    private int meshId;
    private boolean showOnHome;
    private boolean followTheSun;
    private String displayName;
    private String curVersion;
    /**
     * These three group lists start empty, so reading one before any setter call gives an empty
     * list, not null.
     */
    private ArrayList<String> oneGroupList = new ArrayList<>();
    private ArrayList<String> twoGroupList = new ArrayList<>();
    private ArrayList<String> allGroupList = new ArrayList<>();
    /**
     * Each timer entry pairs a scene id with a timer id; the list starts empty.
     */
    private ArrayList<CloudAlarmEntity> timerArray = new ArrayList<>();
    /**
     * This list stores boxed Integers. To remove by value, pass an Integer to remove(Object); an
     * int argument selects the remove-by-index overload instead.
     */
    private ArrayList<Integer> keyArray = new ArrayList<>();
    /**
     * Unlike the other lists, this one has no initializer, so getRemoteAddressList returns null
     * until setRemoteAddressList is called.
     */
    private ArrayList<String> remoteAddressList;

    public ArrayList<String> getRemoteAddressList() {
        return remoteAddressList;
    }

    public void setRemoteAddressList(ArrayList<String> remoteAddressList) {
        this.remoteAddressList = remoteAddressList;
    }

    /**
     * These fields are declared after the remote address accessors. Their placement does not
     * change behavior, because none of them has an initializer.
     */
    private int remoteGroupOneID;
    private int remoteGroupTwoID;
    private int remoteGroupThreeID;
    private int senceCount;
    private String icon;

    public ArrayList<String> getOneGroupList() {
        return oneGroupList;
    }

    /**
     * Stores the given reference as is, so passing null makes getOneGroupList return null even
     * though the field started as an empty list. The same holds for every list setter here.
     */
    public void setOneGroupList(ArrayList<String> oneGroupList) {
        this.oneGroupList = oneGroupList;
    }

    public ArrayList<String> getTwoGroupList() {
        return twoGroupList;
    }

    public void setTwoGroupList(ArrayList<String> twoGroupList) {
        this.twoGroupList = twoGroupList;
    }

    public ArrayList<String> getAllGroupList() {
        return allGroupList;
    }

    public void setAllGroupList(ArrayList<String> allGroupList) {
        this.allGroupList = allGroupList;
    }

    public int getSenceCount() {
        return senceCount;
    }

    public void setSenceCount(int senceCount) {
        this.senceCount = senceCount;
    }

    public int getRemoteGroupOneID() {
        return remoteGroupOneID;
    }

    public int getRemoteGroupTwoID() {
        return remoteGroupTwoID;
    }

    public int getRemoteGroupThreeID() {
        return remoteGroupThreeID;
    }

    public void setRemoteGroupOneID(int remoteGroupOneID) {
        this.remoteGroupOneID = remoteGroupOneID;
    }

    public void setRemoteGroupTwoID(int remoteGroupTwoID) {
        this.remoteGroupTwoID = remoteGroupTwoID;
    }

    public void setRemoteGroupThreeID(int remoteGroupThreeID) {
        this.remoteGroupThreeID = remoteGroupThreeID;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(int deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public boolean isShowOnHome() {
        return showOnHome;
    }

    public void setShowOnHome(boolean showOnHome) {
        this.showOnHome = showOnHome;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public boolean isFollowTheSun() {
        return followTheSun;
    }

    public void setFollowTheSun(boolean followTheSun) {
        this.followTheSun = followTheSun;
    }

    public int getProductUUID() {
        return productUUID;
    }

    public void setProductUUID(int productUUID) {
        this.productUUID = productUUID;
    }

    public int getBulbType() {
        return bulbType;
    }

    public void setBulbType(int bulbType) {
        this.bulbType = bulbType;
    }

    public int getMacAddres() {
        return macAddres;
    }

    public void setMacAddres(int macAddres) {
        this.macAddres = macAddres;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ArrayList<CloudAlarmEntity> getTimerArray() {
        return timerArray;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    /**
     * The timer list object is shared with the caller, so a timer added through getTimerArray
     * needs no later setTimerArray call.
     */
    public void setTimerArray(ArrayList<CloudAlarmEntity> timerArray) {
        this.timerArray = timerArray;
    }

    public ArrayList<Integer> getKeyArray() {
        return keyArray;
    }

    public void setKeyArray(ArrayList<Integer> keyArray) {
        this.keyArray = keyArray;
    }

    public String getFengWeiID() {
        return fengWeiID;
    }

    public void setFengWeiID(String fengWeiID) {
        this.fengWeiID = fengWeiID;
    }
}
