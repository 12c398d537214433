/*
 * A plain mutable record of one subscribed device. It holds online and active flags, a product id,
 * activation and authorization codes, MCU and firmware module names with integer versions, a MAC,
 * activation and last-login values, an id, a role and an access key. There is no constructor
 * logic, so every field starts at null, false or 0 until its setter runs, and toString prints all
 * fifteen fields on one line. Unlike the other beans it does not implement Serializable.
 */
package com.garnorex.ble.library.bean;

public class SubscribeDevice {

    private boolean is_online;
    private String product_id;
    private boolean is_active;
    private String active_code;
    private String mcu_mod;
    private int mcu_version;
    private String firmware_mod;
    private String mac;
    /**
     * Both time values are kept as raw strings, and nothing here parses or checks their format.
     */
    private String active_date;
    private String last_login;
    private int id;
    private String authorize_code;
    private int firmware_version;
    private int role;
    private int access_key;


    @Override
    public String toString() {
        // Fields whose setters never ran print as null, false or 0. String fields left unset print
        // the word null.
        return "is_online = " + is_online +
                "  product_id = " + product_id +
                "  is_active = " + is_active +
                "  active_code = " + active_code +
                " mcu_mod = " + mcu_mod +
                "  mcu_version = " + mcu_version +
                "  firmware_mod = " + firmware_mod +
                "   mac = " + mac +
                "  active_date = " + active_date +
                "  last_login = " + last_login +
                "  id = " + id +
                "  authorize_code = " + authorize_code +
                " firmware_version = " + firmware_version +
                "  role = " + role +
                "  access_key = " + access_key;
    }

    /**
     * Setters do no validation; each one simply overwrites its field.
     */
    public void setIs_online(boolean is_online) {
        this.is_online = is_online;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setActive_code(String active_code) {
        this.active_code = active_code;
    }

    public void setMcu_mod(String mcu_mod) {
        this.mcu_mod = mcu_mod;
    }

    public void setMcu_version(int mcu_version) {
        this.mcu_version = mcu_version;
    }

    public void setFirmware_mod(String firmware_mod) {
        this.firmware_mod = firmware_mod;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setActive_date(String active_date) {
        this.active_date = active_date;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthorize_code(String authorize_code) {
        this.authorize_code = authorize_code;
    }

    public void setFirmware_version(int firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setAccess_key(int access_key) {
        this.access_key = access_key;
    }

    /**
     * Boolean getters take the form is plus the field name, which gives isIs_online and
     * isIs_active.
     */
    public boolean isIs_online() {
        return is_online;
    }

    public String getProduct_id() {
        return product_id;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public String getActive_code() {
        return active_code;
    }

    public String getMcu_mod() {
        return mcu_mod;
    }

    public int getMcu_version() {
        return mcu_version;
    }

    public String getFirmware_mod() {
        return firmware_mod;
    }

    public String getMac() {
        return mac;
    }

    public String getActive_date() {
        return active_date;
    }

    public String getLast_login() {
        return last_login;
    }

    public int getId() {
        return id;
    }

    public String getAuthorize_code() {
        return authorize_code;
    }

    public int getFirmware_version() {
        return firmware_version;
    }

    public int getRole() {
        return role;
    }

    public int getAccess_key() {
        return access_key;
    }
}
