/*
 * Keeps the device list of the currently selected home in memory and persists it as one
 * Gson-serialized JSON row in a local SQLite table. The row is keyed by the SELECTED_HOME
 * preference value, stored in the mac_address column, with type 'devices'. The singleton's
 * constructor loads that row, and each mutator changes the in-memory map and list before rewriting
 * the whole row. The class also turns devices into CloudDevice records for upload, allocates free
 * mesh ids in the range 1..63, and marks devices offline when login is cleared.
 */
package com.garnorex.ble.library.manage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.CloudAlarmEntity;
import com.garnorex.ble.library.bean.CloudDevice;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding the devices of the currently selected home (key from SharedPreferences
 * SELECTED_HOME). deviceMap indexes by mesh address and list keeps insertion order; every mutator
 * must update both so lookups by mesh and by position agree.
 */
public class DeviceMange {

    /**
     * Keyed by mesh address, so two devices with the same mesh address cannot coexist here; the
     * later put wins.
     */
    private Map<Integer, Device> deviceMap = new HashMap<>();
    private static DeviceMange deviceMange;
    /**
     * Ordered backing list returned directly by getAllDevices; duplicates are detected through
     * Device equality, not mesh address.
     */
    private ArrayList<Device> list = new ArrayList<>();
    /**
     * Cache filled by the most recent getCloudDevices call and searched first by getCloudDevice;
     * it is empty until getCloudDevices runs once.
     */
    private ArrayList<CloudDevice> cloudDevices = new ArrayList<>();
    /**
     * Public flag also exposed through isLogin()/setIsLogin; only the setter marks devices
     * offline.
     */
    public boolean isLogin = false;

    /**
     * The first call builds the instance, and that immediately opens the database and loads the
     * selected home's devices, so BaseApplication.getApp() must already be available.
     */
    public static DeviceMange getInstance() {
        if (null != deviceMange)
            return deviceMange;
        else {
            deviceMange = new DeviceMange();
            return deviceMange;
        }
    }

    private DeviceMange() {
        // The helper must exist before loadDevice, which opens the database through it.
        dbHelper = new DeviceDBHelper(BaseApplication.getApp());
        loadDevice();
    }

    //需要排序的data数组list
    private ArrayList<Integer> meshIds = new ArrayList<>();

    /**
     * Inserts or replaces one device, then rewrites the whole list for the current home; any
     * exception is printed and swallowed, so callers get no failure signal.
     */
    public void addDevice(Device device) {
        try {
            deviceMap.put(device.getMeshAddress(), device);
            if (!list.contains(device)) {
                list.add(device);
            } else {
                // An equal device keeps its position but its stored object is replaced with the
                // new one.
                list.set(list.indexOf(device), device);
            }
            saveDevices(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), list);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addDevices(ArrayList<Device> devices) {
        addDevices(devices, true);
    }

    /**
     * Replaces all contents rather than merging: both collections are cleared first. A null
     * argument leaves the current state untouched. With isNeedSave false, only memory changes and
     * the database row keeps its previous list.
     */
    public void addDevices(ArrayList<Device> devices, boolean isNeedSave) {
        if (null != devices) {
            try {
                deviceMap.clear();
                list.clear();
                for (int i = 0; i < devices.size(); i++) {
                    Device device = devices.get(i);
                    deviceMap.put(device.getMeshAddress(), device);
                    if (!list.contains(device)) {
                        list.add(device);
                    } else {
                        list.set(list.indexOf(device), device);
                    }
                }
                if (isNeedSave) {
                    saveDevices(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument is not read; the full current list is written under the selected home.
     */
    public void saveDevices(Device device) {
        saveDevices(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), list);
    }

    /**
     * Returns the internal list itself, so changes made through it skip deviceMap and are not
     * persisted.
     */
    public ArrayList<Device> getAllDevices() {
        return list;
    }

    public void saveDevice(String primaryKey, ArrayList<Device> devices) {
        saveDevices(primaryKey, devices);
    }

    /**
     * Builds a new list of every device except the two remote-control types, keeping the original
     * order.
     */
    public ArrayList<Device> getAllDevicesDenyRemote() {
        ArrayList<Device> tempList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            switch (list.get(i).getDeviceType()) {
                case ConstantDeviceType.Remote_control:
                case ConstantDeviceType.Remote_control2:
                    break;
                default:
                    tempList.add(list.get(i));
                    break;
            }
        }
        return tempList;
    }

    public Device getDeviceByMesh(int mesh) {
        return deviceMap.get(mesh);
    }

    /**
     * Linear scan in list order returning the first match; macAddress must be non-null whenever
     * the list is non-empty, since equals is called on it.
     */
    public Device getDeviceByMac(String macAddress) {
        if (list != null && list.size() > 0) {
            for (Device d : list) {
                if (macAddress.equals(d.getMacAddress())) {
                    return d;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    // 返回 1 - 63 中第一个未被占用的meshid, 设备已满时返回 -1
    public int getNextMeshId() {
        // With no devices, 1 is the first free id.
        if (list.isEmpty()) {
            return 1;
        }
        // 63 devices or more means the 1..63 range is exhausted.
        if (list.size() >= 0x3f) {
            return -1;
        }
        // Gap search over sorted addresses: for meshes 1, 2, 4 the index 2 holds 4, not 3, so 3 is
        // returned; for 1, 2, 3 there is no gap and size + 1 = 4 is returned.
        meshIds.clear();
        for (int i = 0; i < list.size(); i++) {
            meshIds.add(list.get(i).getMeshAddress());
        }
        Collections.sort(meshIds);
        for (int i = 0; i < meshIds.size(); i++) {
            if (meshIds.get(i) != i + 1) {
                return i + 1;
            }
        }
        return meshIds.size() + 1;
    }

    /**
     * Searches upward from startCount through 63 first, then wraps to 1. Example: meshes 1, 2, 5
     * with startCount 5 give 6; with startCount 64 the first loop is skipped and the wrap finds 3.
     */
    public int getNextMeshId(int startCount) {
        if (list.size() > 0x3f) {
            return -1;
        }
        // meshIds is shared scratch space with the other overload; its contents are only
        // meaningful during a call.
        meshIds.clear();
        for (int i = 0; i < list.size(); i++) {
            meshIds.add(list.get(i).getMeshAddress());
        }
        Collections.sort(meshIds);
        for (int i = startCount; i < 0x40; i++) {
            if (!meshIds.contains((i))) {
                return i;
            }
        }
        //超过63 但是容量没有满的时候 从1开始遍历
        if (meshIds.size() < 63) {
            for (int i = 1; i < 0x40; i++) {
                if (!meshIds.contains((i))) {
                    return i;
                }
            }
        }
        // Reached only when no free id exists in 1..63.
        return -1;
    }

    /**
     * The SQL delete has no where clause, so rows for every home are removed, not only the
     * selected one.
     */
    public void removeAllDevice() {
        deviceMap.clear();
        list.clear();
        deleteAllFromDb();
    }

    /**
     * Removes by mesh key from the map and by equality from the list, persists the shorter list,
     * then calls PlaceBean's pushPlace.
     */
    public void removeDevice(Device device) {
        deviceMap.remove(device.getMeshAddress());
        list.remove(device);
        saveDevices(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), list);
        PlaceBean.Instance().pushPlace();
    }

    private void deleteAllFromDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Clears every row of the table regardless of its type or home key.
            db.execSQL("delete from " + TABLE_NAME);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Each call builds fresh CloudDevice objects from the current list, in list order.
     */
    public ArrayList<CloudDevice> getCloudDevices() {
        // Built in a new list: a push serializing the last one must not see it cleared by the next push.
        ArrayList<CloudDevice> cloudDevices = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CloudDevice cloudDevice = new CloudDevice();
            Device device = list.get(i);
            cloudDevice.setIcon(device.getIconName());
            cloudDevice.setBulbType(device.getDeviceType());
            cloudDevice.setDisplayName(device.getName());
            cloudDevice.setDeviceAddr(device.getMeshAddress());
            cloudDevice.setProductUUID(device.getDeviceType());
            cloudDevice.setFengWeiID(device.getfengWeiID());
            cloudDevice.setFollowTheSun(true);
            cloudDevice.setShowOnHome(device.isShowOnHome());
            cloudDevice.setMeshId(device.getMeshAddress());
            // The MAC field is filled with the mesh address, the same value as deviceAddr and
            // meshId.
            cloudDevice.setMacAddres(device.getMeshAddress());
            Log.e("mesh_debug", "---2---" + device.getGroupMap() + "   mesh = " + device.getMeshAddress());
            // The three remote group ids are copied only when groupMap has at least three entries;
            // otherwise they keep CloudDevice's defaults.
            if (device.getGroupMap() != null && device.getGroupMap().length >= 3) {
                Log.e("mesh_debug", "---2----" + device.getName() + "  group1 = " + device.getGroupMap()[0] + "  group2 =" + device.getGroupMap()[1] + "  group3 = " + device.getGroupMap()[2]);
                cloudDevice.setRemoteGroupOneID(device.getGroupMap()[0]);
                cloudDevice.setRemoteGroupTwoID(device.getGroupMap()[1]);
                cloudDevice.setRemoteGroupThreeID(device.getGroupMap()[2]);
            }
            cloudDevice.setSenceCount(device.getSceneCount());
            cloudDevice.setRemoteAddressList(device.getStringGroupList(device.getRemoteAddressList()));
            cloudDevice.setOneGroupList(device.getStringGroupList(device.getOneGroupList()));
            cloudDevice.setTwoGroupList(device.getStringGroupList(device.getTwoGroupList()));
            cloudDevice.setAllGroupList(device.getStringGroupList(device.getAllGroupList()));
            cloudDevice.setCurVersion(device.firmwareRevision);
            cloudDevice.getTimerArray().clear();
            // Each alarm becomes a timer entry carrying only its scene id and alarm id.
            for (int j = 0; j < device.getAlarmEntity().size(); j++) {
                CloudAlarmEntity alarmEntity = new CloudAlarmEntity();
                alarmEntity.setSceneId(device.getAlarmEntity().get(j).sceneId);
                alarmEntity.setTimerId(device.getAlarmEntity().get(j).alarmId);
                cloudDevice.getTimerArray().add(alarmEntity);
            }
            cloudDevice.setKeyArray(device.keyMap);
            cloudDevices.add(cloudDevice);
        }
        // Stores the new list as the cache that getCloudDevice searches.
        this.cloudDevices = cloudDevices;
        return cloudDevices;
    }

    /**
     * Looks in the cache first, so a hit reflects the device as it was at the last getCloudDevices
     * call. On a miss it builds a record from the live device without caching it. An unknown mesh
     * yields an empty CloudDevice rather than null.
     */
    public CloudDevice getCloudDevice(int meshId) {
        for (int i = 0; i < cloudDevices.size(); i++) {
            if (cloudDevices.get(i).getMeshId() == meshId) {
                return cloudDevices.get(i);
            }
        }
        CloudDevice cloudDevice = new CloudDevice();
        Device device = getDeviceByMesh(meshId);
        if (device != null) {
            cloudDevice.setIcon(device.getIconName());
            cloudDevice.setBulbType(device.getDeviceType());
            cloudDevice.setDisplayName(device.getName());
            cloudDevice.setDeviceAddr(device.getMeshAddress());
            cloudDevice.setProductUUID(device.getDeviceType());
            cloudDevice.setFengWeiID(device.getfengWeiID());
            cloudDevice.setFollowTheSun(true);
            cloudDevice.setShowOnHome(device.isShowOnHome());
            cloudDevice.setMeshId(device.getMeshAddress());
            cloudDevice.setMacAddres(device.getMeshAddress());
            Log.e("mesh_debug", "---1---" + device.getGroupMap() + "   mesh = " + device.getMeshAddress());
            if (device.getGroupMap() != null && device.getGroupMap().length >= 3) {
                Log.e("mesh_debug", "---1----" + device.getName() + "  group1 = " + device.getGroupMap()[0] + "  group2 =" + device.getGroupMap()[1] + "  group3 = " + device.getGroupMap()[2]);
                cloudDevice.setRemoteGroupOneID(device.getGroupMap()[0]);
                cloudDevice.setRemoteGroupTwoID(device.getGroupMap()[1]);
                cloudDevice.setRemoteGroupThreeID(device.getGroupMap()[2]);
            }
            cloudDevice.setSenceCount(device.getSceneCount());
            cloudDevice.setRemoteAddressList(device.getStringGroupList(device.getRemoteAddressList()));
            cloudDevice.setOneGroupList(device.getStringGroupList(device.getOneGroupList()));
            cloudDevice.setTwoGroupList(device.getStringGroupList(device.getTwoGroupList()));
            cloudDevice.setAllGroupList(device.getStringGroupList(device.getAllGroupList()));
            cloudDevice.getTimerArray().clear();
            for (int j = 0; j < device.getAlarmEntity().size(); j++) {
                CloudAlarmEntity alarmEntity = new CloudAlarmEntity();
                alarmEntity.setSceneId(device.getAlarmEntity().get(j).sceneId);
                alarmEntity.setTimerId(device.getAlarmEntity().get(j).alarmId);
                cloudDevice.getTimerArray().add(alarmEntity);
            }
            cloudDevice.setKeyArray(device.keyMap);
        }
        return cloudDevice;
    }

    /**
     * Exact match on the device type code; an empty list is returned when nothing matches.
     */
    public ArrayList<Device> getDevicesByType(int typeDevice) {
        ArrayList<Device> devices = new ArrayList<Device>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDeviceType() == typeDevice) {
                devices.add(list.get(i));
            }
        }
        return devices;
    }

    public ArrayList<Device> getRemoteControls() {
        ArrayList<Device> devices = new ArrayList<Device>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDeviceType() == ConstantDeviceType.Remote_control || list.get(i).getDeviceType() == ConstantDeviceType.Remote_control2) {
                devices.add(list.get(i));
            }
        }
        return devices;
    }

    public boolean isLogin() {
        return this.isLogin;
    }

    /**
     * Setting true changes only the flag. Setting false marks every device OFFLINE and sends one
     * local ACTION_NOTIFICATION broadcast per device, so an empty list sends none.
     */
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
        if (!isLogin) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setConnectionStatus(ConnectionStatus.OFFLINE);
                LocalBroadcastManager.getInstance(BaseApplication.getApp()).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
            }
        }
    }

    /**
     * Rebuilds memory from the row of whatever home SELECTED_HOME names now, dropping unsaved
     * in-memory changes.
     */
    public void reloadLocalData() {
        loadDevice();
    }

    private DeviceDBHelper dbHelper;

    /**
     * Upsert of the whole list as JSON. The first parameter is the home key written to the
     * mac_address column. Exceptions are printed and swallowed, leaving memory changed while the
     * row may be stale.
     */
    private void saveDevices(String mac_address, ArrayList<Device> devices) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean isExists = false;
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type='" + DEVICES + "'" + " and " + MAC_ADDRESS + " = ?", new String[]{String.valueOf(mac_address)});
            if (cursor != null) {
                // Column 0 is the autoincrement _id, always positive for real rows; if several
                // rows match, the flag reflects the last one read.
                while (cursor.moveToNext()) {
                    int rowId = cursor.getInt(0);
                    if (rowId > 0) {
                        isExists = true;
                    } else {
                        isExists = false;
                    }
                }
            }
            cursor.close();
            String data = new Gson().toJson(devices);
            // UPDATE rewrites every matching row; without a match a single new row is inserted.
            if (isExists) {
                db.execSQL("UPDATE  " + TABLE_NAME + " SET " + TABLE_VALUE + "=? WHERE type='" + DEVICES + "'" + " and " + MAC_ADDRESS + " = ?", new Object[]{data, String.valueOf(mac_address)});
                db.close();
            } else {
                db.execSQL("insert into " + TABLE_NAME + " (" + TABLE_VALUE + "," + MAC_ADDRESS + ",type) values(?,?,'" + DEVICES + "')", new Object[]{data, String.valueOf(mac_address)});
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Table and column names shared by the queries and by DeviceDBHelper's create statement.
     */
    private final String TABLE_NAME = "device_list";
    private final String TABLE_VALUE = "device_data";
    private final String MAC_ADDRESS = "mac_address";
    private final String TYPE = "devices";

    /**
     * Clears both collections before reading, so a missing row or failed parse leaves the manager
     * empty.
     */
    private void loadDevice() {
        list.clear();
        deviceMap.clear();
        String mac_address = SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type='" + DEVICES + "'" + " and " + MAC_ADDRESS + " = ?", new String[]{String.valueOf(mac_address)});
        try {
            if (cursor != null) {
                // Devices from every matching row are appended, in row order and then JSON order.
                while (cursor.moveToNext()) {
                    String devices = cursor.getString(cursor.getColumnIndex(TABLE_VALUE));
                    List<Device> tempDevices = new Gson().fromJson(devices, new TypeToken<List<Device>>() {
                    }.getType());
                    if (null != tempDevices) {
                        for (int i = 0; i < tempDevices.size(); i++) {
                            // Restored devices always start OFFLINE, whatever status they were
                            // saved with.
                            tempDevices.get(i).setConnectionStatus(ConnectionStatus.OFFLINE);
                            list.add(tempDevices.get(i));
                            // A later device with the same mesh address replaces the earlier one
                            // in the map while both stay in the list.
                            deviceMap.put(tempDevices.get(i).getMeshAddress(), tempDevices.get(i));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Cursor and database are closed even when parsing throws.
            cursor.close();
            db.close();
        }
    }


    /**
     * Value of the type column that marks a row as a device list; every select, update and insert
     * filters on it.
     */
    private static final String DEVICES = "devices";

    /**
     * Collects the two remote-control types and reads three group numbers for each from
     * preferences.
     */
    private void reLoadRemote() {
        ArrayList<Device> devices = new ArrayList<Device>();
        for (Device device : list) {
            if (device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2) {
                devices.add(device);
                int meshAddress = device.getMeshAddress();
                // Keys are the prefix followed by the decimal mesh address; for example, mesh 5
                // reads FIRST_GROUP5.
                int firstGroup = SharedPreferencesUtil.queryIntValue("FIRST_GROUP" + meshAddress).intValue();
                int secondGroup = SharedPreferencesUtil.queryIntValue("SECOND_GROUP" + meshAddress).intValue();
                int thirdGroup = SharedPreferencesUtil.queryIntValue("THIRD_GROUP" + meshAddress).intValue();
            }
        }
    }

    //数据库操作类
    private class DeviceDBHelper extends SQLiteOpenHelper {
        private static final String name = "device_list.db";
        private static final int VERSION = 1;
        private Context context;

        public DeviceDBHelper(Context context) {
            this(context, name, null, VERSION);
        }

        public DeviceDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The schema has the autoincrement _id, JSON text, home key, and row type; no unique
            // constraint exists, so uniqueness per home depends on saveDevices choosing UPDATE.
            String sql_class_table = "create table if not exists " + TABLE_NAME + "(_id integer primary key autoincrement,"
                    + TABLE_VALUE + " text," + MAC_ADDRESS + " varchar,type varchar(100))";
            db.execSQL(sql_class_table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
