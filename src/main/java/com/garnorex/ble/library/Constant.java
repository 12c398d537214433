/*
 * Shares string keys and fixed text values across the library as static fields of one class, with
 * no methods and nothing computed. Most fields are final, but the login, device id, mesh, update
 * time, first-login, sharing, home selection and remote group number keys, plus name and password,
 * are plain static fields. Any code can reassign those at runtime, and every later reader then
 * sees the new value.
 */
package com.garnorex.ble.library;

public class Constant {

    /**
     * These are not final, so a reassignment anywhere changes the key for every later reader in
     * the process.
     */
    public static String LOGIN_USERNAME = "login_username";
    public static String LOGIN_PASSWORD = "login_password";
    public static String LOGIN_USER_NICK_NAME = "login_user_nick_name";
    public static final String ACCESS_TOKEN = "access_token";

    public static final String EXTRA_POJO = "EXTRA_POJO";
    public static final String EXTRA_POJO_SCENE_DEVICE = "EXTRA_POJO_SCENE_DEVICE";

    public static String DEVICE_ID = "device_id";

    /**
     * UNALLOCATED ends with the text of ALLOCATED, so a contains or endsWith check for ALLOCATED
     * also matches UNALLOCATED; compare whole strings with equals.
     */
    public static final String UNALLOCATED = "unallocated";
    public static final String ALLOCATED = "allocated";

    public static String MESH_NAME = "mesh_name";
    public static String MESH_PASSWORD = "mesh_password";
    public static final String EXTRA_DATA = "EXTRA_DATA";

    public static String UPDATE_TIME = "update_time";
    public static String RECENT_UPDATE_TIME = "LASTUSEDATE";

    /**
     * A fixed name and password pair, both final, unlike the name and password fields below.
     */
    public static final String factoryName = "leedarsonmesh";

    public static final String factoryPassword = "123";

    public static final String APP_ID = "appid";

    public static final String APP_KEY = "appkey";

    /**
     * These have no initializer, so they stay null until some code assigns them, and readers must
     * handle null.
     */
    public static String name;

    public static String password;

    public static final String BROADCAST_NOTIFY_UPDATE = "broadcast_notify_update";

    public static final String NEED_KICK_OUT_LIST = "kick_out_list";

    public static final String FirstLogin = "firstlogin";
    //一二三等组 获取方式
    public static final String FIRST_GROUP = "FIRST_GROUP";

    public static final String SECOND_GROUP = "SECOND_GROUP";

    public static final String THIRD_GROUP = "THIRD_GROUP";
    //记录当前第一次设置组的id
    public static final String GROUP_ID_RECORD = "GROUP_ID_RECORD";

    /**
     * The remote group keys come in parallel first, second and third sets for status, color, temp
     * and brightness, so adding or renaming one set usually means doing the same for the other
     * two.
     */
    public static final String REMOTE_FIRST_GROUP_STATUS = "remote_first_group_status";

    public static final String REMOTE_SECOND_GROUP_STATUS = "remote_second_group_status";

    public static final String REMOTE_THIRD_GROUP_STATUS = "remote_third_group_status";

    public static final String REMOTE_FIRST_GROUP_COLOR = "remote_first_group_color";

    public static final String REMOTE_SECOND_GROUP_COLOR = "remote_second_group_color";

    public static final String REMOTE_THIRD_GROUP_COLOR = "remote_third_group_color";
    //记录当前需要设置的设备id
    public static final String DEVICE_ID_RECORD = "DEVICE_ID_RECORD";

    /**
     * IS_FIRST_LOGIN and FirstLogin hold different strings, so a value stored under one is not
     * found under the other.
     */
    public static String IS_FIRST_LOGIN = "is_first_login";

    public static String SHARE_OTHER_UESER = "other_user";
    //选择作用区域
    public static String SELECTED_HOME = "selected_home";

    public static String REMOTE_GROUPNUMB = "remote_groupid";

    public static final String DEVICE_MESH = "device-mesh";

    public  static final String factoryName1 = "BLE MESH";
    //绑定的列表
    public static final String BINDDEVICE = "bind_device";

    public static final String BINDREMOTE = "bind_remote";

    public static final String REMOTE_GROUP_FIRST_STATUS_TEMP = "group_first_temp";
    public static final String REMOTE_GROUP_SECOND_STATUS_TEMP = "group_sceond_temp";
    public static final String REMOTE_GROUP_THIRD_STATUS_TEMP = "group_third_temp";

    public static final String REMOTE_GROUP_FIRST_STATUS_BRIGHTNESS = "group_first_brightness";
    public static final String REMOTE_GROUP_SECOND_STATUS_BRIGHTNESS = "group_second_brightness";
    public static final String REMOTE_GROUP_THIRD_STATUS_BRIGHTNESS = "group_third_brightness";

    public static final String DVICE_BIND_GROUP_LIST =  "device_bind_group_list";

}
