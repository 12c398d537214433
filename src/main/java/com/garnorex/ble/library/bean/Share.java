package com.garnorex.ble.library.bean;

import java.io.Serializable;

/**
 * One entry of the cloud's share list; the snake_case field names are the JSON keys it is filled
 * from. state is "pending", "accept" or another server state.
 */
public class Share implements Serializable {
    /**
     * Filled only from JSON. A key absent from the reply leaves numbers at 0 and strings null.
     */
    private int from_id;
    private String from_user;
    private String to_user;
    private int user_id;
    private String state;
    private String invite_code;

    public int getFrom_id() {
        return from_id;
    }

    public String getFrom_user() {
        return from_user;
    }

    public String getTo_user() {
        return to_user;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getState() {
        return state;
    }

    public String getInvite_code() {
        return invite_code;
    }
}
