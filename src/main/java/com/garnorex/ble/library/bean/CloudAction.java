/*
 * Describes one step of a scene, the kind CloudScene.actionArray holds. It has an on/off flag, a
 * color kept as a string, a brightness as a double and a target CloudDevice, which stays null
 * until setBulb is called.
 */
package com.garnorex.ble.library.bean;

public class CloudAction {
    private boolean bulbIsOn;
    private String color;
    private double bright;
    private CloudDevice bulb;

    public boolean getBulbIsOn() {
        return bulbIsOn;
    }

    public void setBulbIsOn(boolean bulbIsOn) {
        this.bulbIsOn = bulbIsOn;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getBright() {
        return bright;
    }

    public void setBright(double bright) {
        this.bright = bright;
    }

    public CloudDevice getBulb() {
        return bulb;
    }

    public void setBulb(CloudDevice bulb) {
        this.bulb = bulb;
    }

}
