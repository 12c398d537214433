/*
 * Holds a response with a numeric result, a message of any type, a version string and a nested
 * RomObjectBean whose string fields describe one entry with ids, names, a version and a file URL.
 * Fields keep their underscore names in the getters and setters, and every accessor reads or
 * writes its field without checks.
 */
package com.garnorex.ble.library.utils.ota;

public class Info {

    /**
     * Defaults to 0 until set.
     */
    private int result;
    /**
     * Typed as Object, so callers must check its runtime type before casting.
     */
    private Object msg;
    /**
     * Kept as a plain string; nothing here compares or parses versions.
     */
    private String rom_version;
    private RomObjectBean rom_object;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public String getRom_version() {
        return rom_version;
    }

    public void setRom_version(String rom_version) {
        this.rom_version = rom_version;
    }

    public RomObjectBean getRom_object() {
        return rom_object;
    }

    public void setRom_object(RomObjectBean rom_object) {
        this.rom_object = rom_object;
    }

    /**
     * Static nested, so it can be created without an Info instance; every field is a string, ids
     * included, and stays null until set.
     */
    public static class RomObjectBean {

        private String ota_uuid;
        private String product_name;
        private String product_model;
        private String product_id;
        private String module_type;
        private String ota_rom_id;
        private String ota_rom_name;
        private String ota_rom_version;
        /**
         * Stored as text only; nothing in this class opens or checks the URL.
         */
        private String ota_rom_file_url;

        public String getOta_uuid() {
            return ota_uuid;
        }

        public void setOta_uuid(String ota_uuid) {
            this.ota_uuid = ota_uuid;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getProduct_model() {
            return product_model;
        }

        public void setProduct_model(String product_model) {
            this.product_model = product_model;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getModule_type() {
            return module_type;
        }

        public void setModule_type(String module_type) {
            this.module_type = module_type;
        }

        public String getOta_rom_id() {
            return ota_rom_id;
        }

        public void setOta_rom_id(String ota_rom_id) {
            this.ota_rom_id = ota_rom_id;
        }

        public String getOta_rom_name() {
            return ota_rom_name;
        }

        public void setOta_rom_name(String ota_rom_name) {
            this.ota_rom_name = ota_rom_name;
        }

        public String getOta_rom_version() {
            return ota_rom_version;
        }

        public void setOta_rom_version(String ota_rom_version) {
            this.ota_rom_version = ota_rom_version;
        }

        public String getOta_rom_file_url() {
            return ota_rom_file_url;
        }

        public void setOta_rom_file_url(String ota_rom_file_url) {
            this.ota_rom_file_url = ota_rom_file_url;
        }
    }
}
