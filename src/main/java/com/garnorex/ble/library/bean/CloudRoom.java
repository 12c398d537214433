package com.garnorex.ble.library.bean;

import java.util.ArrayList;

/**
 * Room (mesh group) record as exchanged with the cloud in the place document's groupsArray; the
 * field names are the JSON keys PlaceBean reads back.
 */
public class CloudRoom {
    private int groupId;
    private String displayName;
    private String iconName;
    private boolean showOnHomeScreen;
    /**
     * Starts empty and is never null. getBulbsArray returns this same list, so callers add devices
     * to the room through it.
     */
    private ArrayList<CloudDevice> bulbsArray = new ArrayList<>();

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setShowOnHomeScreen(boolean showOnHomeScreen) {
        this.showOnHomeScreen = showOnHomeScreen;
    }

    public ArrayList<CloudDevice> getBulbsArray() {
        return bulbsArray;
    }
}
