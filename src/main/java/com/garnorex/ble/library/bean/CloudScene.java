/*
 * Data holder for a scene: name, cycle, setup step, id, type, a timer time as hours and minutes,
 * default brightness and color, icon name, a home-screen flag, an on/off state and a list of
 * CloudAction steps. The accessors only read and write fields and check no ranges, so a value such
 * as 25 hours passes through unchanged.
 */
package com.garnorex.ble.library.bean;

import java.util.ArrayList;

public class CloudScene {
    private String name; //场景名称
    private int cycle;
    private int sceneSetupStep;
    private int sceneId;
    /**
     * A new scene reports type 5, not 0, until setSceneType is called.
     */
    private int sceneType = 5;
    /**
     * This flag starts true, unlike the other flags, which start false.
     */
    private boolean firstStart = true;
    private int hm_hours;
    private int hm_minutes;
    private boolean isTimer;//定时场景
    /**
     * Starts at 10, and setSceneDefaultBright accepts any int.
     */
    private int sceneDefaultBright = 10;
    private String iconName;
    private int sceneDefaultColor;
    private boolean showOnHomeScreen;
    /**
     * This field has no initializer, so getActionArray returns null until setActionArray is
     * called, and any loop over it needs a null check first.
     */
    private ArrayList<CloudAction> actionArray;
    private boolean state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getSceneSetupStep() {
        return sceneSetupStep;
    }

    public void setSceneSetupStep(int sceneSetupStep) {
        this.sceneSetupStep = sceneSetupStep;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public boolean isFirstStart() {
        return firstStart;
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }

    public int getHm_hours() {
        return hm_hours;
    }

    public void setHm_hours(int hm_hours) {
        this.hm_hours = hm_hours;
    }

    public int getHm_minutes() {
        return hm_minutes;
    }

    public void setHm_minutes(int hm_minutes) {
        this.hm_minutes = hm_minutes;
    }

    public boolean isTimer() {
        return isTimer;
    }

    public void setIsTimer(boolean isTimer) {
        this.isTimer = isTimer;
    }

    public int getSceneDefaultBright() {
        return sceneDefaultBright;
    }

    public void setSceneDefaultBright(int sceneDefaultBright) {
        this.sceneDefaultBright = sceneDefaultBright;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getSceneDefaultColor() {
        return sceneDefaultColor;
    }

    public void setSceneDefaultColor(int sceneDefaultColor) {
        this.sceneDefaultColor = sceneDefaultColor;
    }

    public boolean isShowOnHomeScreen() {
        return showOnHomeScreen;
    }

    public void setShowOnHomeScreen(boolean showOnHomeScreen) {
        this.showOnHomeScreen = showOnHomeScreen;
    }

    public ArrayList<CloudAction> getActionArray() {
        return actionArray;
    }

    public void setActionArray(ArrayList<CloudAction> actionArray) {
        this.actionArray = actionArray;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
