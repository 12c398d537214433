package com.garnorex.ble.library.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One entry of the notification history (for example "scene X executed"). The time in millis is
 * kept apart from the JSON that NotifyManage stores, because it is the table key. Entries sort
 * newest first.
 */
public class NotifyMsg implements Comparable<NotifyMsg> {
    /**
     * Milliseconds since the epoch. It is not read from the JSON, so it stays 0 until setTime is
     * called.
     */
    private long time;
    private String type;
    private String handlers;
    private String msg;
    private String id;
    private String name;
    private String image;
    private String homeName;

    public NotifyMsg() {
    }

    /**
     * Reads the keys written by NotifyManage.msgToJson; keys left out there stay null here.
     */
    public NotifyMsg(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The null fallback keeps an absent key null rather than an empty string.
            type = jsonObject.optString("type", null);
            handlers = jsonObject.optString("handlers", null);
            msg = jsonObject.optString("msg", null);
            id = jsonObject.optString("id", null);
            name = jsonObject.optString("name", null);
            image = jsonObject.optString("image", null);
            homeName = jsonObject.optString("homeName", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Calendar getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Time of day, for example "09:05"; the day is shown by the list group.
     */
    public String getStringDate() {
        // Uses the device's default time zone and a 24-hour clock.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(getDate().getTime());
    }

    public String getType() {
        return type;
    }

    public String getHandlers() {
        return handlers;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHomeName() {
        return homeName;
    }

    @Override
    public int compareTo(NotifyMsg another) {
        // The arguments are swapped so that the later time sorts first. Equal times compare as 0,
        // and Long.compare cannot overflow the way a subtraction could.
        return Long.compare(another.time, time);
    }
}
