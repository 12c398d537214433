/*
 * Holds fixed tables that map string icon keys to Icon objects carrying drawable resource ids, and
 * answers lookups against them for devices, rooms and scenes. One shared instance builds every
 * table up front in its constructor, and nothing changes them afterwards. Name lookups first try
 * an exact key, then fall back to a default key picked from the runtime type of the object passed
 * in, and for devices from its device type. Three parallel families share the same base names:
 * list images, home images whose keys add "_home", and power images. The list getters copy map
 * values into lists once and cache them.
 */
package com.garnorex.ble.library.manage;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.R;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every table is filled only inside the private constructor through putIcon or direct puts, so
 * after getInstance returns, the key sets stay fixed.
 */
public class IconManage {
    /**
     * Set on the first getInstance call and returned unchanged by every later call.
     */
    private static IconManage instance;
    /**
     * A single "device" entry pairing an on image with an off image.
     */
    private HashMap<String, Icon> iconDevice;
    /**
     * Six keys "r1" to "r6", each built with the single-resource Icon constructor; getRoomIcons
     * and getIcon read it, and getIcon falls back to "r1".
     */
    private HashMap<String, Icon> iconRoom;
    /**
     * Same six rooms, but keys carry a "_home" suffix and point to the home-style resources.
     */
    private HashMap<String, Icon> iconRoomHome;
    /**
     * Six scene keys "s1" to "s6" with on and off images; getSceneIcons and getIcon read it, and
     * getIcon falls back to "s1".
     */
    private HashMap<String, Icon> iconScene;
    /**
     * Keys end in "_home" and use the home on-images, but each shares its off image with the
     * matching entry in iconScene.
     */
    private HashMap<String, Icon> iconSceneHome;
    /**
     * These four lists stay null until their getter first runs, then hold a snapshot of map values
     * that is reused.
     */
    private ArrayList<Icon> roomIcons;
    private ArrayList<Icon> sceneIcons;
    private ArrayList<Icon> deviceIcons;
    private ArrayList<Icon> remoteIcons;
    /**
     * Main table keyed by plain names such as "lamp" or "socket"; both getIconByName overloads and
     * the device and remote list getters read it.
     */
    private HashMap<String, Icon> new_icon;
    /**
     * Same base names as new_icon with "_home" appended; only getIconHomeByName reads it.
     */
    private HashMap<String, Icon> newhome_icon;
    /**
     * Keyed by the same plain names as new_icon except "remote", which has no entry here.
     */
    private HashMap<String, Icon> device_power_icon;

    /**
     * Private, so getInstance is the only way in; all tables are built eagerly here, not on first
     * lookup.
     */
    private IconManage() {
        iconDevice = new HashMap<>();
        // Icon built with a name, an on resource and an off resource, the same shape putIcon
        // produces.
        iconDevice.put("device", new Icon("device", R.mipmap.icon_light_on, R.mipmap.icon_light_off));

        iconRoom = new HashMap<>();
        // Rooms pass one resource only, so room Icons carry a single image and no separate off
        // image.
        iconRoom.put("r1", new Icon("r1", R.mipmap.r1));
        iconRoom.put("r2", new Icon("r2", R.mipmap.r2));
        iconRoom.put("r3", new Icon("r3", R.mipmap.r3));
        iconRoom.put("r4", new Icon("r4", R.mipmap.r4));
        iconRoom.put("r5", new Icon("r5", R.mipmap.r5));
        iconRoom.put("r6", new Icon("r6", R.mipmap.r6));

        iconRoomHome = new HashMap<>();
        iconRoomHome.put("r1_home", new Icon("r1_home", R.mipmap.r1_home));
        iconRoomHome.put("r2_home", new Icon("r2_home", R.mipmap.r2_home));
        iconRoomHome.put("r3_home", new Icon("r3_home", R.mipmap.r3_home));
        iconRoomHome.put("r4_home", new Icon("r4_home", R.mipmap.r4_home));
        iconRoomHome.put("r5_home", new Icon("r5_home", R.mipmap.r5_home));
        iconRoomHome.put("r6_home", new Icon("r6_home", R.mipmap.r6_home));

        iconScene = new HashMap<>();
        // putIcon reuses the key as the Icon's name, so the name of an Icon here always equals its
        // key.
        putIcon(iconScene, "s1", R.mipmap.s1_on, R.mipmap.s1_off);
        putIcon(iconScene, "s2", R.mipmap.s2_on, R.mipmap.s2_off);
        putIcon(iconScene, "s3", R.mipmap.s3_on, R.mipmap.s3_off);
        putIcon(iconScene, "s4", R.mipmap.s4_on, R.mipmap.s4_off);
        putIcon(iconScene, "s5", R.mipmap.s5_on, R.mipmap.s5_off);
        putIcon(iconScene, "s6", R.mipmap.s6_on, R.mipmap.s6_off);

        iconSceneHome = new HashMap<>();
        // For "s1_home", the on image is the home variant while the off image is the same one "s1"
        // uses.
        putIcon(iconSceneHome, "s1_home", R.mipmap.s1_on_home, R.mipmap.s1_off);
        putIcon(iconSceneHome, "s2_home", R.mipmap.s2_on_home, R.mipmap.s2_off);
        putIcon(iconSceneHome, "s3_home", R.mipmap.s3_on_home, R.mipmap.s3_off);
        putIcon(iconSceneHome, "s4_home", R.mipmap.s4_on_home, R.mipmap.s4_off);
        putIcon(iconSceneHome, "s5_home", R.mipmap.s5_on_home, R.mipmap.s5_off);
        putIcon(iconSceneHome, "s6_home", R.mipmap.s6_on_home, R.mipmap.s6_off);

        /***
         * list icon
         */
        new_icon = new HashMap<>();
        // Each entry pairs a list image with a close image; HashMap keeps no insertion order, so
        // this order does not carry into getDeviceIcons.
        putIcon(new_icon, "baby", R.mipmap.baby_list, R.mipmap.baby_close);
        putIcon(new_icon, "bag", R.mipmap.bag_list, R.mipmap.bag_close);
        putIcon(new_icon, "blub", R.mipmap.blub_list, R.mipmap.blub_close);
        putIcon(new_icon, "blub2", R.mipmap.blub2_list, R.mipmap.blub2_close);
        putIcon(new_icon, "blub3", R.mipmap.blub3_list, R.mipmap.blub3_close);
        putIcon(new_icon, "book", R.mipmap.book_list, R.mipmap.book_close);
        putIcon(new_icon, "c1", R.mipmap.c1_list, R.mipmap.c1_close);
        putIcon(new_icon, "c2", R.mipmap.c2_list, R.mipmap.c2_close);
        putIcon(new_icon, "c3", R.mipmap.c3_list, R.mipmap.c3_close);
        putIcon(new_icon, "c4", R.mipmap.c4_list, R.mipmap.c4_close);
        putIcon(new_icon, "car", R.mipmap.car_list, R.mipmap.car_close);
        // The key is spelled "coffe" while the resources are named coffee, so lookups must pass
        // "coffe" to hit this entry.
        putIcon(new_icon, "coffe", R.mipmap.coffee_list, R.mipmap.coffee_close);
        putIcon(new_icon, "cook", R.mipmap.cook_list, R.mipmap.cook_close);
        putIcon(new_icon, "eat", R.mipmap.eat_list, R.mipmap.eat_close);
        putIcon(new_icon, "garden", R.mipmap.garden_list, R.mipmap.garden_close);
        putIcon(new_icon, "guest", R.mipmap.guest_list, R.mipmap.guest_close);
        putIcon(new_icon, "lamp", R.mipmap.lamp_list, R.mipmap.lamp_close);
        putIcon(new_icon, "lamp2", R.mipmap.lamp2_list, R.mipmap.lamp2_close);
        putIcon(new_icon, "lamp3", R.mipmap.lamp3_list, R.mipmap.lamp3_close);
        putIcon(new_icon, "lamp4", R.mipmap.lamp4_list, R.mipmap.lamp4_close);
        putIcon(new_icon, "livingroom", R.mipmap.livingroom_list, R.mipmap.livingroom_close);
        putIcon(new_icon, "moon", R.mipmap.moon_list, R.mipmap.moon_close);
        putIcon(new_icon, "movie", R.mipmap.movie_list, R.mipmap.movie_close);
        putIcon(new_icon, "piano", R.mipmap.piano_list, R.mipmap.piano_close);
        putIcon(new_icon, "pub", R.mipmap.pub_list, R.mipmap.pub_close);
        putIcon(new_icon, "reading", R.mipmap.reading_list, R.mipmap.reading_close);
        putIcon(new_icon, "sleep", R.mipmap.sleep_list, R.mipmap.sleep_close);
        putIcon(new_icon, "sport", R.mipmap.sport_list, R.mipmap.sport_close);
        putIcon(new_icon, "spotlight", R.mipmap.spotlight_list, R.mipmap.spotlight_close);
        putIcon(new_icon, "sun", R.mipmap.sun_list, R.mipmap.sun_close);
        putIcon(new_icon, "swim", R.mipmap.swim_list, R.mipmap.swim_close);
        putIcon(new_icon, "tv", R.mipmap.tv_list, R.mipmap.tv_close);
        putIcon(new_icon, "camera", R.mipmap.camera_list, R.mipmap.camera_close);
        putIcon(new_icon, "camera2", R.mipmap.camera2_list, R.mipmap.camera2_close);
        putIcon(new_icon, "goout", R.mipmap.goout_list, R.mipmap.goout_close);
        putIcon(new_icon, "home", R.mipmap.home_list, R.mipmap.home_close);
        putIcon(new_icon, "light", R.mipmap.light_list, R.mipmap.light_close);
        putIcon(new_icon, "music", R.mipmap.music_list, R.mipmap.music_close);
        putIcon(new_icon, "socket", R.mipmap.socket_list, R.mipmap.socket_close);
        putIcon(new_icon, "tv2", R.mipmap.tv2_list, R.mipmap.tv2_close);
        // The on image is R.mipmap.remote rather than a *_list resource; getDeviceIcons skips this
        // key and getRemoteIcons keeps it.
        putIcon(new_icon, "remote", R.mipmap.remote, R.mipmap.remote_close);

        putIcon(new_icon, "a60", R.mipmap.a60_list, R.mipmap.a60_close);
        putIcon(new_icon, "br30", R.mipmap.br30_list, R.mipmap.br30_close);
        putIcon(new_icon, "ceiling", R.mipmap.ceiling_list, R.mipmap.ceiling_close);
        putIcon(new_icon, "dimmer", R.mipmap.dimmer_list, R.mipmap.dimmer_close);
        putIcon(new_icon, "dl", R.mipmap.dl_list, R.mipmap.dl_close);
        putIcon(new_icon, "gu10", R.mipmap.gu10_list, R.mipmap.gu10_close);
        putIcon(new_icon, "magicbox", R.mipmap.magicbox_list, R.mipmap.magicbox_close);
        putIcon(new_icon, "panel", R.mipmap.panel_list, R.mipmap.panel_close);
        putIcon(new_icon, "par30", R.mipmap.par30_list, R.mipmap.par30_close);
        putIcon(new_icon, "speakerbulb", R.mipmap.speakerbulb_list, R.mipmap.speakerbulb_close);
        /***
         * home icon
         */
        newhome_icon = new HashMap<>();
        // Each key here is a new_icon key plus "_home", which is what getIconHomeByName builds, so
        // getIconHomeByName("baby", x) finds this entry.
        putIcon(newhome_icon, "baby_home", R.mipmap.baby_shortcut, R.mipmap.baby_close);
        putIcon(newhome_icon, "bag_home", R.mipmap.bag_shortcut, R.mipmap.bag_close);
        putIcon(newhome_icon, "blub_home", R.mipmap.blub_shortcut, R.mipmap.blub_close);
        putIcon(newhome_icon, "blub2_home", R.mipmap.blub2_shortcut, R.mipmap.blub2_close);
        putIcon(newhome_icon, "blub3_home", R.mipmap.blub3_shortcut, R.mipmap.blub3_close);
        putIcon(newhome_icon, "book_home", R.mipmap.book_shortcut, R.mipmap.book_close);
        putIcon(newhome_icon, "c1_home", R.mipmap.c1_shortcut, R.mipmap.c1_close);
        putIcon(newhome_icon, "c2_home", R.mipmap.c2_shortcut, R.mipmap.c2_close);
        putIcon(newhome_icon, "c3_home", R.mipmap.c3_shortcut, R.mipmap.c3_close);
        putIcon(newhome_icon, "c4_home", R.mipmap.c4_shortcut, R.mipmap.c4_close);
        putIcon(newhome_icon, "car_home", R.mipmap.car_shortcut, R.mipmap.car_close);
        putIcon(newhome_icon, "coffe_home", R.mipmap.coffee_shortcut, R.mipmap.coffee_close);
        putIcon(newhome_icon, "cook_home", R.mipmap.cook_shortcut, R.mipmap.cook_close);
        putIcon(newhome_icon, "eat_home", R.mipmap.eat_shortcut, R.mipmap.eat_close);
        putIcon(newhome_icon, "garden_home", R.mipmap.garden_shortcut, R.mipmap.garden_close);
        putIcon(newhome_icon, "guest_home", R.mipmap.guest_shortcut, R.mipmap.guest_close);
        putIcon(newhome_icon, "lamp_home", R.mipmap.lamp_shortcut, R.mipmap.lamp_close);
        putIcon(newhome_icon, "lamp2_home", R.mipmap.lamp2_shortcut, R.mipmap.lamp2_close);
        putIcon(newhome_icon, "lamp3_home", R.mipmap.lamp3_shortcut, R.mipmap.lamp3_close);
        putIcon(newhome_icon, "lamp4_home", R.mipmap.lamp4_shortcut, R.mipmap.lamp4_close);
        putIcon(newhome_icon, "livingroom_home", R.mipmap.livingroom_shortcut, R.mipmap.livingroom_close);
        putIcon(newhome_icon, "moon_home", R.mipmap.moon_shortcut, R.mipmap.moon_close);
        putIcon(newhome_icon, "movie_home", R.mipmap.movie_shortcut, R.mipmap.movie_close);
        putIcon(newhome_icon, "piano_home", R.mipmap.piano_shortcut, R.mipmap.piano_close);
        putIcon(newhome_icon, "pub_home", R.mipmap.pub_shortcut, R.mipmap.pub_close);
        putIcon(newhome_icon, "reading_home", R.mipmap.reading_shortcut, R.mipmap.reading_close);
        putIcon(newhome_icon, "sleep_home", R.mipmap.sleep_shortcut, R.mipmap.sleep_close);
        putIcon(newhome_icon, "sport_home", R.mipmap.sport_shortcut, R.mipmap.sport_close);
        putIcon(newhome_icon, "spotlight_home", R.mipmap.spotlight_shortcut, R.mipmap.spotlight_close);
        putIcon(newhome_icon, "sun_home", R.mipmap.sun_shortcut, R.mipmap.sun_close);
        putIcon(newhome_icon, "swim_home", R.mipmap.swim_shortcut, R.mipmap.swim_close);
        putIcon(newhome_icon, "tv_home", R.mipmap.tv_shortcut, R.mipmap.tv_close);
        putIcon(newhome_icon, "camera_home", R.mipmap.camera_shortcut, R.mipmap.camera_close);
        putIcon(newhome_icon, "camera2_home", R.mipmap.camera2_shortcut, R.mipmap.camera2_close);
        putIcon(newhome_icon, "goout_home", R.mipmap.goout_shortcut, R.mipmap.goout_close);
        putIcon(newhome_icon, "home_home", R.mipmap.home_shortcut, R.mipmap.home_close);
        putIcon(newhome_icon, "light_home", R.mipmap.light_shortcut, R.mipmap.light_close);
        putIcon(newhome_icon, "music_home", R.mipmap.music_shortcut, R.mipmap.music_close);
        putIcon(newhome_icon, "socket_home", R.mipmap.socket_shortcut, R.mipmap.socket_close);
        putIcon(newhome_icon, "tv2_home", R.mipmap.tv2_shortcut, R.mipmap.tv2_close);
        // Unlike the other home entries, the off image is remote_shortcut_close instead of the
        // list table's remote_close.
        putIcon(newhome_icon, "remote_home", R.mipmap.remote_shortcut, R.mipmap.remote_shortcut_close);
        putIcon(newhome_icon, "a60_home", R.mipmap.a60_shortcut, R.mipmap.a60_close);
        putIcon(newhome_icon, "br30_home", R.mipmap.br30_shortcut, R.mipmap.br30_close);
        putIcon(newhome_icon, "ceiling_home", R.mipmap.ceiling_shortcut, R.mipmap.ceiling_close);
        putIcon(newhome_icon, "dimmer_home", R.mipmap.dimmer_shortcut, R.mipmap.dimmer_close);
        putIcon(newhome_icon, "dl_home", R.mipmap.dl_shortcut, R.mipmap.dl_close);
        putIcon(newhome_icon, "gu10_home", R.mipmap.gu10_shortcut, R.mipmap.gu10_close);
        putIcon(newhome_icon, "magicbox_home", R.mipmap.magicbox_shortcut, R.mipmap.magicbox_close);
        putIcon(newhome_icon, "panel_home", R.mipmap.panel_shortcut, R.mipmap.panel_close);
        putIcon(newhome_icon, "par30_home", R.mipmap.par30_shortcut, R.mipmap.par30_close);
        putIcon(newhome_icon, "speakerbulb_home", R.mipmap.speakerbulb_shortcut, R.mipmap.speakerbulb_close);

        /***
         * power icon
         */
        device_power_icon = new HashMap<>();
        // Power keys match the list keys with no suffix, so getPowerImageByName takes the same
        // names as getIconByName.
        putIcon(device_power_icon, "baby", R.mipmap.baby_power, R.mipmap.baby_close);
        putIcon(device_power_icon, "bag", R.mipmap.bag_power, R.mipmap.bag_close);
        putIcon(device_power_icon, "blub", R.mipmap.blub_power, R.mipmap.blub_close);
        putIcon(device_power_icon, "blub2", R.mipmap.blub2_power, R.mipmap.blub2_close);
        putIcon(device_power_icon, "blub3", R.mipmap.blub3_power, R.mipmap.blub3_close);
        putIcon(device_power_icon, "book", R.mipmap.book_power, R.mipmap.book_close);
        putIcon(device_power_icon, "c1", R.mipmap.c1_power, R.mipmap.c1_close);
        putIcon(device_power_icon, "c2", R.mipmap.c2_power, R.mipmap.c2_close);
        putIcon(device_power_icon, "c3", R.mipmap.c3_power, R.mipmap.c3_close);
        putIcon(device_power_icon, "c4", R.mipmap.c4_power, R.mipmap.c4_close);
        putIcon(device_power_icon, "car", R.mipmap.car_power, R.mipmap.car_close);
        putIcon(device_power_icon, "coffe", R.mipmap.coffee_power, R.mipmap.coffee_close);
        putIcon(device_power_icon, "cook", R.mipmap.cook_power, R.mipmap.cook_close);
        putIcon(device_power_icon, "eat", R.mipmap.eat_power, R.mipmap.eat_close);
        putIcon(device_power_icon, "garden", R.mipmap.garden_power, R.mipmap.garden_close);
        putIcon(device_power_icon, "guest", R.mipmap.guest_power, R.mipmap.guest_close);
        putIcon(device_power_icon, "lamp", R.mipmap.lamp_power, R.mipmap.lamp_close);
        putIcon(device_power_icon, "lamp2", R.mipmap.lamp2_power, R.mipmap.lamp2_close);
        putIcon(device_power_icon, "lamp3", R.mipmap.lamp3_power, R.mipmap.lamp3_close);
        putIcon(device_power_icon, "lamp4", R.mipmap.lamp4_power, R.mipmap.lamp4_close);
        putIcon(device_power_icon, "livingroom", R.mipmap.livingroom_power, R.mipmap.livingroom_close);
        putIcon(device_power_icon, "moon", R.mipmap.moon_power, R.mipmap.moon_close);
        putIcon(device_power_icon, "movie", R.mipmap.movie_power, R.mipmap.movie_close);
        putIcon(device_power_icon, "piano", R.mipmap.piano_power, R.mipmap.piano_close);
        putIcon(device_power_icon, "pub", R.mipmap.pub_power, R.mipmap.pub_close);
        putIcon(device_power_icon, "reading", R.mipmap.reading_power, R.mipmap.reading_close);
        putIcon(device_power_icon, "sleep", R.mipmap.sleep_power, R.mipmap.sleep_close);
        putIcon(device_power_icon, "sport", R.mipmap.sport_power, R.mipmap.sport_close);
        putIcon(device_power_icon, "spotlight", R.mipmap.spotlight_power, R.mipmap.spotlight_close);
        putIcon(device_power_icon, "sun", R.mipmap.sun_power, R.mipmap.sun_close);
        putIcon(device_power_icon, "swim", R.mipmap.swim_power, R.mipmap.swim_close);
        putIcon(device_power_icon, "tv", R.mipmap.tv_power, R.mipmap.tv_close);
        putIcon(device_power_icon, "camera", R.mipmap.camera_power, R.mipmap.camera_close);
        putIcon(device_power_icon, "camera2", R.mipmap.camera2_power, R.mipmap.camera2_close);
        putIcon(device_power_icon, "goout", R.mipmap.goout_power, R.mipmap.goout_close);
        putIcon(device_power_icon, "home", R.mipmap.home_power, R.mipmap.home_close);
        putIcon(device_power_icon, "light", R.mipmap.light_power, R.mipmap.light_close);
        putIcon(device_power_icon, "music", R.mipmap.music_power, R.mipmap.music_close);
        putIcon(device_power_icon, "socket", R.mipmap.socket_power, R.mipmap.socket_close);
        // The family ends here without a "remote" entry, so getPowerImageByName("remote") falls
        // back to "light".
        putIcon(device_power_icon, "tv2", R.mipmap.tv2_power, R.mipmap.tv2_close);

        putIcon(device_power_icon, "a60", R.mipmap.a60_power, R.mipmap.a60_close);
        putIcon(device_power_icon, "br30", R.mipmap.br30_power, R.mipmap.br30_close);
        putIcon(device_power_icon, "ceiling", R.mipmap.ceiling_power, R.mipmap.ceiling_close);
        putIcon(device_power_icon, "dimmer", R.mipmap.dimmer_power, R.mipmap.dimmer_close);
        putIcon(device_power_icon, "dl", R.mipmap.dl_power, R.mipmap.dl_close);
        putIcon(device_power_icon, "gu10", R.mipmap.gu10_power, R.mipmap.gu10_close);
        putIcon(device_power_icon, "magicbox", R.mipmap.magicbox_power, R.mipmap.magicbox_close);
        putIcon(device_power_icon, "panel", R.mipmap.panel_power, R.mipmap.panel_close);
        putIcon(device_power_icon, "par30", R.mipmap.par30_power, R.mipmap.par30_close);
        putIcon(device_power_icon, "speakerbulb", R.mipmap.speakerbulb_power, R.mipmap.speakerbulb_close);
    }

    /**
     * The first call pays for building every table; later calls only read the field.
     */
    public static IconManage getInstance() {
        if (instance == null) {
            instance = new IconManage();
        }
        return instance;
    }

    /**
     * Picks a drawable id from the device's connection status, taking the on or off image of the
     * Icon that the two-argument getIconByName resolves from the device's icon name.
     */
    public int getDeviceStatusIcon(Device device) {
        // The starting -1 never survives, because every branch below assigns a value.
        int drawable = -1;
        if (device.getConnectionStatus() == ConnectionStatus.OFF) {
            // Passing the device as the second argument makes the lookup fall back to "socket",
            // "remote" or "light", all present in new_icon, so getStatusOff is never called on
            // null here.
            drawable = getIconByName(device.getIconName(), device).getStatusOff();
        } else if (device.getConnectionStatus() == ConnectionStatus.ON) {
            drawable = getIconByName(device.getIconName(), device).getStatusOn();
        } else {
            // Any status other than ON or OFF gives the offline image, whatever the device's icon
            // name is.
            drawable = R.mipmap.light_offline;
        }
        return drawable;
    }

    /**
     * Builds the room list from iconRoom the first time and returns the cached list after that.
     */
    public ArrayList<Icon> getRoomIcons() {
        if (roomIcons == null) {
            roomIcons = new ArrayList<>();
            // Order follows HashMap iteration, so callers should not rely on "r1" coming first.
            Iterator<Map.Entry<String, Icon>> iterator = iconRoom.entrySet().iterator();
            while (iterator.hasNext()) {
                roomIcons.add(iterator.next().getValue());
            }
        }
        // The same list instance is returned on every call, so changes a caller makes to it are
        // seen by later callers.
        return roomIcons;
    }

    /**
     * Same lazy, cached pattern as getRoomIcons, drawn from iconScene.
     */
    public ArrayList<Icon> getSceneIcons() {
        if (sceneIcons == null) {
            sceneIcons = new ArrayList<>();
            Iterator<Map.Entry<String, Icon>> iterator = iconScene.entrySet().iterator();
            while (iterator.hasNext()) {
                sceneIcons.add(iterator.next().getValue());
            }
        }
        return sceneIcons;
    }

    /**
     * Cached in deviceIcons. The order of entries is HashMap iteration order.
     */
    public ArrayList<Icon> getDeviceIcons() {
        // Built once from new_icon, leaving out only the "remote" key, so it holds one entry fewer
        // than getRemoteIcons.
        if (deviceIcons == null) {
            deviceIcons = new ArrayList<>();
            Iterator<Map.Entry<String, Icon>> iterator = new_icon.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Icon> next = iterator.next();
                // The "remote" entry is left out here; getRemoteIcons includes it.
                if (!next.getKey().equals("remote"))
                    deviceIcons.add(next.getValue());
            }
        }
        return deviceIcons;
    }

    /**
     * Like getDeviceIcons, "remote" entry included, cached in its own remoteIcons list.
     */
    public ArrayList<Icon> getRemoteIcons() {
        // The list is built once and cached.
        if (remoteIcons == null) {
            // Copies every value of new_icon with no filter, in the same iteration order as
            // getDeviceIcons plus the remote entry.
            remoteIcons = new ArrayList<>();
            Iterator<Map.Entry<String, Icon>> iterator = new_icon.entrySet().iterator();
            while (iterator.hasNext()) {
                remoteIcons.add(iterator.next().getValue());
            }
        }
        // Cached separately from deviceIcons, so the two lists are distinct objects even though
        // they share Icon instances.
        return remoteIcons;
    }

    /**
     * Resolves scene and room icons from their own tables, not from new_icon, picking the table by
     * the runtime type of object.
     */
    public Icon getIcon(Object object, String imgName) {
        if (object instanceof Scene) {
            // For example, a Scene with imgName "s9" misses in iconScene and gets the "s1" Icon; a
            // null imgName also misses, since no null key is stored.
            return iconScene.get(imgName) == null ? iconScene.get("s1") : iconScene.get(imgName);
        } else if (object instanceof Room) {
            // Same rule for rooms, with "r1" as the default.
            return iconRoom.get(imgName) == null ? iconRoom.get("r1") : iconRoom.get(imgName);
        }
        // A Device, any other type or a null object yields null, so callers passing those must
        // handle a null result.
        return null;
    }

    /**
     * Builds an Icon whose name is the key; a repeated key would replace the earlier entry,
     * because HashMap.put overwrites.
     */
    private void putIcon(HashMap<String, Icon> map, String key, int resOn, int resOff) {
        map.put(key, new Icon(key, resOn, resOff));
    }

    /**
     * Exact lookup in new_icon first; only on a miss does the type of object choose the default
     * key.
     */
    public Icon getIconByName(String imgName, Object object) {
        // A null imgName simply misses, because HashMap.get accepts null and no null key is
        // stored, so it reaches the fallback.
        Icon icon = new_icon.get(imgName);
        if (icon == null) {
            // With no object to inspect, "sun" is the default.
            if (object == null) {
                icon = new_icon.get("sun");
            } else if (object instanceof Device) {
                // fall back to an icon matching the device type
                switch (((Device) object).getDeviceType()) {
                    // For example, a Device of type Socket_2 whose icon name is unknown resolves
                    // to the "socket" Icon.
                    case ConstantDeviceType.Socket_1:
                    case ConstantDeviceType.Socket_2:
                        icon = new_icon.get("socket");
                        break;
                    // Remote types fall back to "remote", the one key that getDeviceIcons hides.
                    case ConstantDeviceType.Remote_control:
                    case ConstantDeviceType.Remote_control2:
                        icon = new_icon.get("remote");
                        break;
                    default:
                        // Every other device type, including any not listed in ConstantDeviceType
                        // cases here, gets "light".
                        icon = new_icon.get("light");
                        break;
                }
            } else if (object instanceof Room) {
                // Rooms default to "livingroom" from new_icon, not to "r1" as getIcon does.
                icon = new_icon.get("livingroom");
            } else if (object instanceof Scene) {
                // Scenes default to "goout" from new_icon, not to "s1" as getIcon does.
                icon = new_icon.get("goout");
            } else {
                icon = new_icon.get("sun");
            }
        }
        // Every fallback key exists in new_icon, so for any arguments the result is non-null.
        return icon;
    }

    /**
     * One-argument form with no type-based fallback: a miss always gives "light", so an unknown
     * name on a remote or socket device gets the light icon here but "remote" or "socket" from the
     * two-argument form.
     */
    public Icon getIconByName(String imgName) {
        Icon icon = new_icon.get(imgName);
        if (icon == null) {
            icon = new_icon.get("light");
        }
        return icon;
    }

    /**
     * Mirrors the two-argument getIconByName, but looks in newhome_icon after appending "_home" to
     * the name.
     */
    public Icon getIconHomeByName(String imgName, Object object) {
        // Callers pass the plain name: "lamp" becomes "lamp_home" and hits, while "lamp_home"
        // becomes "lamp_home_home" and misses; a null imgName becomes the string "null_home"
        // through concatenation and also misses.
        Icon icon = newhome_icon.get(imgName + "_home");
        if (icon == null) {
            if (object == null) {
                icon = newhome_icon.get("sun_home");
            } else if (object instanceof Device) {
                // Same device-type split as getIconByName, returning the home variants of socket,
                // remote and light.
                switch (((Device) object).getDeviceType()) {
                    case ConstantDeviceType.Socket_1:
                    case ConstantDeviceType.Socket_2:
                        icon = newhome_icon.get("socket_home");
                        break;
                    case ConstantDeviceType.Remote_control:
                    case ConstantDeviceType.Remote_control2:
                        icon = newhome_icon.get("remote_home");
                        break;
                    default:
                        icon = newhome_icon.get("light_home");
                        break;
                }
            } else if (object instanceof Room) {
                // Room and Scene defaults are the home variants of "livingroom" and "goout",
                // matching the list-table fallbacks.
                icon = newhome_icon.get("livingroom_home");
            } else if (object instanceof Scene) {
                icon = newhome_icon.get("goout_home");
            } else {
                icon = newhome_icon.get("sun_home");
            }
        }
        // All fallback keys exist in newhome_icon, so the result is never null.
        return icon;
    }

    /**
     * Exact lookup in the power table with "light" as the only fallback; no "_home" suffix is
     * added.
     */
    public Icon getPowerImageByName(String imgName) {
        Icon icon = device_power_icon.get(imgName);
        if (icon == null) {
            // Reached by any name missing from device_power_icon, including "remote" and a null
            // imgName.
            icon = device_power_icon.get("light");
        }
        return icon;
    }
}
