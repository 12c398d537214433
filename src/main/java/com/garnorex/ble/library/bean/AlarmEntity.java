/*
 * Serializable alarm record whose equals and hashCode depend only on meshId. Two alarms on the
 * same meshId but with a different alarmId or time therefore count as equal, and only one of them
 * survives in a hash set or in DataStorageImpl.add.
 */
package com.garnorex.ble.library.bean;

import java.io.Serializable;

public class AlarmEntity implements Serializable {
    public int alarmId;
    public int meshId;
    public int sceneId;
    public int workHour;
    public int workMinute;
    public byte workTime;

    @Override
    public boolean equals(Object o) {
        if (o instanceof AlarmEntity) {
            AlarmEntity alarm = (AlarmEntity) o;
            return this.meshId == alarm.meshId;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return meshId;
    }
}
