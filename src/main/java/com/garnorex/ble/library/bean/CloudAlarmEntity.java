/*
 * Pairs a scene id with a timer id; CloudDevice keeps a list of these in its timer array.
 */
package com.garnorex.ble.library.bean;

public class CloudAlarmEntity {
    private int sceneId;
    private int timerId;

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getTimerId() {
        return timerId;
    }

    public void setTimerId(int timerId) {
        this.timerId = timerId;
    }
}
