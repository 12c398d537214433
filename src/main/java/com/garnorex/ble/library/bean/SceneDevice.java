/*
 * One device's settings within a scene, keyed by its mesh address: on or off, color, temperature,
 * brightness, a name and a changeWhat value. copy and isUpdate snapshot and compare the four light
 * settings, and Scene calls them for each of its entries.
 */
package com.garnorex.ble.library.bean;

import java.io.Serializable;

public class SceneDevice implements Serializable {
    private int deviceMeshId;
    private boolean isOpenLight;
    private boolean isOpenLightOld;
    private String name;
    private int color;
    private int colorOld;
    private int temp;
    private int tempOld;
    private int brightness;
    private int brightnessOld;
    /**
     * 执行场景时改变灯什么属性
     */
    private int changeWhat;

    /**
     * After this call isUpdate returns false until one of the four light settings changes again.
     */
    public void copy() {
        isOpenLightOld = isOpenLight;
        colorOld = color;
        tempOld = temp;
        brightnessOld = brightness;
    }

    /**
     * Name, changeWhat and deviceMeshId are not part of the comparison.
     */
    public boolean isUpdate() {
        return isOpenLightOld != isOpenLight || colorOld != color || tempOld != temp || brightnessOld != brightness;
    }

    public void setChangeWhat(int changeWhat) {
        this.changeWhat = changeWhat;
    }

    public int getChangeWhat() {
        return changeWhat;
    }

    public int getDeviceMeshId() {
        return deviceMeshId;
    }

    public void setDeviceMeshId(int deviceMeshId) {
        this.deviceMeshId = deviceMeshId;
    }

    public boolean isOpenLight() {
        return isOpenLight;
    }

    public void setIsOpenLight(boolean isOpenLight) {
        this.isOpenLight = isOpenLight;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public boolean equals(Object o) {
        // A Device counts as equal when its mesh address matches this entry's mesh id, so an entry
        // can be compared directly with either type by address.
        if (o instanceof SceneDevice)
            return ((SceneDevice) o).getDeviceMeshId() == getDeviceMeshId();
        else if (o instanceof Device)
            return ((Device) o).getMeshAddress() == getDeviceMeshId();
        return super.equals(o);
    }
}
