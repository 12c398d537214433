/*
 * Holds a firmware-update reply parsed by Gson, whose SerializedName keys map snake_case JSON onto
 * these fields.
 */
package com.garnorex.bluetooth.bean;

import com.google.gson.annotations.SerializedName;

public class OtaRomBean {

    public int result;

    @SerializedName("rom_version")
    public String romVersion;
    @SerializedName("rom_object")
    public RomObjectBean romObject;

    public String msg;

    @Override
    public String toString() {
        return result + "  romObject = " + romObject;
    }
}
