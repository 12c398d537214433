/*
 * Pairs a name with two drawable resource ids, one for the on state and one for the off state, and
 * is Serializable.
 */
package com.garnorex.ble.library.bean;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

public class Icon implements Serializable{

    private String name;
    private int statusOn;
    private int statusOff;

    /**
     * The off-state id is left at 0 here; only the three-argument constructor sets it.
     */
    public Icon( String name, int defaultIcon) {
        this.name = name;
        this.statusOn = defaultIcon;
    }

    public Icon(String name, int defaultIcon, int statusOff) {
        this.name = name;
        this.statusOn = defaultIcon;
        this.statusOff = statusOff;
    }

    @DrawableRes
    public int getStatusOn() {
        return statusOn;
    }

    public void setStatusOn(int statusOn) {
        this.statusOn = statusOn;
    }

    @DrawableRes
    public int getStatusOff() {
        return statusOff;
    }

    public void setStatusOff(int statusOff) {
        this.statusOff = statusOff;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
