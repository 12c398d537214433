package com.garnorex.ble.library.bean;

/**
 * List header for a group of device rows (ChildInfo), with a selection flag that starts at false.
 */
public class GroupInfo {
    /**
     * id and name are fixed at construction; only the selection flag changes afterwards.
     */
    private String id;
    private String name;
    private boolean isChoosed;

    public GroupInfo(String id, String name) {
        this.id = id;
        this.name = name;
        this.isChoosed = false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }
}
