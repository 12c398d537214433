/*
 * Holds one firmware file's name, version and download address as Gson fills them; toString prints
 * only version and address.
 */
package com.garnorex.bluetooth.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 固件(ROM)文件信息
 */

public class RomObjectBean {
    @SerializedName("ota_rom_name")
    public String otaRomName;
    @SerializedName("ota_rom_version")
    public String otaRomVersion;
    @SerializedName("ota_rom_file_url")
    public String otaRomFileUrl;

    @Override
    public String toString() {
        return "{" + otaRomVersion + ":" + otaRomFileUrl + "}";
    }
}
