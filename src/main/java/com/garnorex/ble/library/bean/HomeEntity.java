/*
 * Serializable record of one home entry: nickname, device id, owner details, families text, a
 * selection flag, and the mesh name and password. It has plain accessors only; its one rule is
 * equality by mesh credentials.
 */
package com.garnorex.ble.library.bean;

import java.io.Serializable;

public class HomeEntity implements Serializable{
    private String nickName;
    private int deviceId;
    private String owner;
    private String ownerNickName;
    private String families;
    private boolean isSelected;
    private String meshPassword;//网络密码
    private String meshName;//网络名称

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerNickName() {
        return ownerNickName;
    }

    public void setOwnerNickName(String ownerNickName) {
        this.ownerNickName = ownerNickName;
    }

    public String getFamilies() {
        return families;
    }

    public void setFamilies(String families) {
        this.families = families;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getMeshPassword() {
        return meshPassword;
    }

    public void setMeshPassword(String meshPassword) {
        this.meshPassword = meshPassword;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof HomeEntity) {
            HomeEntity check = (HomeEntity) obj;
            return check.getMeshName().equals(getMeshName()) && check.getMeshPassword().equals(getMeshPassword());
        } else return super.equals(obj);
    }
}
