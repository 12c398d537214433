/*
 * A serializable scene holding per-device settings, an icon and an optional timer made of work
 * days, hour, minute and an enable flag. Each tracked value has an Old twin. copy takes a
 * snapshot, including one in every SceneDevice, and isUpdate or isChangeAlarm then report what
 * differs since that snapshot. Identity is the scene id alone, either drawn from SceneManage by
 * the no-argument constructor or passed in.
 */
package com.garnorex.ble.library.bean;

import com.garnorex.ble.library.R;
import com.garnorex.ble.library.manage.SceneManage;

import java.io.Serializable;
import java.util.ArrayList;

public class Scene implements Serializable {
    /**
     * Device count recorded by copy, which isUpdate compares with the current list size.
     */
    private int size;
    private String name;
    private ArrayList<SceneDevice> deviceIdList = new ArrayList<>();
    /**
     * Defaults to true while isEnableOld defaults to false, so isUpdate and isChangeAlarm return
     * true until copy has been called once.
     */
    private boolean isEnable = true;
    private boolean isEnableOld;
    private byte workDay;
    private byte workDayOld;
    private int hour;
    private int minute;
    private int hourOld;
    private int minuteOld;
    private Icon icon = new Icon("goout", R.mipmap.goout_list, R.mipmap.goout_close);
    private int sceneId;
    public boolean isShowOnHome;

    /**
     * true  定时场景
     * false 普通场景
     */
    private boolean isTimerScene;
    private boolean isTimerSceneOld;

    public Scene() {
        sceneId = SceneManage.getInstance().getSceneId();
    }

    public Scene(int sceneId) {
        this.sceneId = sceneId;
    }

    public boolean isShowOnHome() {
        return isShowOnHome;
    }

    public void setIsShowOnHome(boolean isShowOnHome) {
        this.isShowOnHome = isShowOnHome;
    }

    /**
     * Name, icon, sceneId and isShowOnHome are not snapshotted, so changing them never makes
     * isUpdate true.
     */
    public void copy() {
        workDayOld = workDay;
        hourOld = hour;
        minuteOld = minute;
        isTimerSceneOld = isTimerScene;
        isEnableOld = isEnable;
        size = deviceIdList.size();
        for (int i = 0; i < size; i++)
            deviceIdList.get(i).copy();
    }

    /**
     * A size mismatch skips the per-device check. For example, call copy with two devices and then
     * addSceneDevice a third; size 2 against 3 gives true.
     */
    public boolean isUpdate() {
        boolean isChange = false;
        if (size != deviceIdList.size())
            isChange = true;
        else {
            for (int i = 0, len = deviceIdList.size(); i < len; i++)
                if (deviceIdList.get(i).isUpdate())
                    isChange = true;
        }

        return isChange || workDayOld != workDay || hourOld != hour || minuteOld != minute || isTimerSceneOld != isTimerScene || isEnableOld != isEnable;
    }

    /**
     * Limited to the timer fields and the enable flag. Devices and isTimerScene are not compared.
     */
    public boolean isChangeAlarm() {
        return workDayOld != workDay || hourOld != hour || minuteOld != minute || isEnableOld != isEnable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public ArrayList<SceneDevice> getDeviceIdList() {
        return deviceIdList;
    }

    /**
     * The list must not be null, since copy, isUpdate and the lookup methods call methods on it.
     */
    public void setDeviceIdList(ArrayList<SceneDevice> deviceIdList) {
        this.deviceIdList = deviceIdList;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isEnableOld() {
        return isEnableOld;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public byte getWorkDay() {
        return workDay;
    }

    public void setWorkDay(byte workDay) {
        this.workDay = workDay;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }


    public int getSceneId() {
        return sceneId;
    }

    public boolean isTimerScene() {
        return isTimerScene;
    }

    public boolean isTimerSceneOld() {
        return isTimerSceneOld;
    }

    public void setIsTimerScene(boolean isTimerScene) {
        this.isTimerScene = isTimerScene;
    }

    /**
     * Scans the list in order and returns the first entry whose mesh id matches, or null if none
     * does.
     */
    public SceneDevice isHadSceneDevice(int deviceId) {
        for (int i = 0; i < deviceIdList.size(); i++) {
            if (deviceIdList.get(i).getDeviceMeshId() == deviceId) {
                return deviceIdList.get(i);
            }
        }
        return null;
    }

    /**
     * Adds the entry without checking for an existing one with the same mesh id.
     */
    public void addSceneDevice(SceneDevice sceneDevice) {
        deviceIdList.add(sceneDevice);
    }

    /**
     * Scenes are equal when their ids match, and hashCode is the id.
     */
    @Override
    public boolean equals(Object o) {
        // Any other argument, null included, falls through to Object.equals, which returns false
        // here because it is not this object.
        if (o instanceof Scene)
            return ((Scene) o).getSceneId() == getSceneId();
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return getSceneId();
    }
}
