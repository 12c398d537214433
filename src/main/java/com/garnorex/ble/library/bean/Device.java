/*
 * Holds the state of one mesh device: identity (name, MAC, mesh address, type), light settings,
 * group and remote lists, per-scene alarms and OTA firmware details. Equality and hashing rest
 * only on meshAddress, so collections treat two instances with the same address as one device.
 * Setting the mesh address also fills in a default name and icon from deviceType when no name is
 * set, so deviceType should be assigned before setMeshAddress. Firmware checks read a file named
 * by otaRoomName from the app's external cache directory. getFirmwareVersion parses a version from
 * that file's header, and isUpdate compares it against firmwareRevision.
 */
package com.garnorex.ble.library.bean;

import android.text.TextUtils;
import android.util.Log;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.telink.bluetooth.light.ConnectionStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Device implements Serializable {

    private String name;
    private String macAddress;
    private int meshAddress;
    private int brightness;
    private int temperature;
    private int color = 0xffff9a20;
    private int status;
    private ConnectionStatus connectionStatus;
    private int deviceType = 0x01;
    private String iconName;
    public String fengWeiID;
    /**
     * Default revision string that isUpdate parses. A null or non-numeric value makes isUpdate
     * treat the current version as 99.
     */
    public String firmwareRevision = "2.0";
    /**
     * Starts at -1 and stays there until setGroupId is called.
     */
    private int groupId = -1;
    public int[] groupMap;
    public int sceneCount;
    /**
     * Maps a scene id to its alarm. Each AlarmEntity carries its own alarmId, and getNextAlarmId
     * scans these to pick a free id.
     */
    private Map<Integer, AlarmEntity> scene_time = new HashMap<>();
    public ArrayList<Integer> keyMap = new ArrayList<>();
    public ArrayList<Integer> remoteAddressList = new ArrayList<>();

    private ArrayList<Integer> oneGroupList = new ArrayList<>();
    private ArrayList<Integer> twoGroupList= new ArrayList<>();
    private ArrayList<Integer> allGroupList = new ArrayList<>();

    public ArrayList<Integer> getRemoteAddressList() {
        return remoteAddressList;
    }

    public void setRemoteAddressList(ArrayList<Integer> remoteAddressList) {
        this.remoteAddressList = remoteAddressList;
    }

    /**
     * Converts any given id list to decimal strings in the same order, so [3, 12] becomes ["3",
     * "12"]. A null list yields an empty list, not null. It reads none of this device's own group
     * lists.
     */
    public ArrayList<String> getStringGroupList(ArrayList<Integer> groupList){
        ArrayList<String> stringGroupList = new ArrayList<>();
        if(groupList != null){
            for(Integer id : groupList){
                stringGroupList.add(String.valueOf(id));
            }
        }
        return stringGroupList;
    }
    public ArrayList<Integer> getOneGroupList() {
        return oneGroupList;
    }

    public void setOneGroupList(ArrayList<Integer> oneGroupList) {
        this.oneGroupList = oneGroupList;
    }

    public ArrayList<Integer> getTwoGroupList() {
        return twoGroupList;
    }

    public void setTwoGroupList(ArrayList<Integer> twoGroupList) {
        this.twoGroupList = twoGroupList;
    }

    public ArrayList<Integer> getAllGroupList() {
        return allGroupList;
    }

    public void setAllGroupList(ArrayList<Integer> allGroupList) {
        this.allGroupList = allGroupList;
    }

    public boolean isShowOnHome() {
        return isShowOnHome;
    }

    public void setIsShowOnHome(boolean isShowOnHome) {
        this.isShowOnHome = isShowOnHome;
    }

    private boolean isShowOnHome;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(int meshAddress) {
        // Side effect: for a device with no name, this generates a name and icon from the
        // deviceType present at this moment, so setting the type afterwards does not rename it.
        this.meshAddress = meshAddress;
        setNameByType();
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getfengWeiID() {
        return fengWeiID;
    }

    public void setfengWeiID(String fengWeiID) {
        this.fengWeiID = fengWeiID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int[] getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(int[] groupMap) {
        this.groupMap = groupMap;
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public void setSceneCount(int sceneCount) {
        // Negative counts are clamped to 0.
        this.sceneCount = sceneCount < 0 ? 0 : sceneCount;
    }

    /**
     * The map is keyed by scene id, so storing a second alarm for the same scene replaces the
     * first.
     */
    public void putAlarm(int sceneId, AlarmEntity alarm) {
        scene_time.put(sceneId, alarm);
    }

    public void removeAlarm(int sceneId) {
        scene_time.remove(sceneId);
    }

    /**
     * Returns the smallest positive id not used by any stored alarm, checking only 1 through the
     * number of alarms; if all of those are taken it returns count + 1. For example, ids {1, 2, 4}
     * give size 3 and the loop finds 3 missing, so it returns 3. Ids {1, 2, 3} return 4, and an
     * empty map returns 1. Duplicate ids still count toward size, so {2, 2} returns 1.
     */
    public int getNextAlarmId() {
        if (scene_time.size() != 0) {
            Iterator<Map.Entry<Integer, AlarmEntity>> iterator = scene_time.entrySet().iterator();
            ArrayList<Integer> list = new ArrayList<>();
            while (iterator.hasNext()) {
                list.add(iterator.next().getValue().alarmId);
            }
            for (int i = 1; i <= list.size(); i++) {
                if (!list.contains(i)) {
                    return i;
                }
            }
            return list.size() + 1;
        }
        return 1;
    }

    public int getTimerIdBySceneId(int sceneId) {
        AlarmEntity alarm = scene_time.get(sceneId);
        // -1 means no alarm is stored for this scene.
        return alarm != null ? alarm.alarmId : -1;
    }

    /**
     * Returns the live map rather than a copy, so callers that change it change this device's
     * alarms.
     */
    public Map<Integer, AlarmEntity> getScene_time() {
        return scene_time;
    }

    public void setScene_time(Map<Integer, AlarmEntity> scene_time) {
        this.scene_time = scene_time;
    }

    /**
     * Builds a new list of the alarm values in HashMap iteration order, which is not sorted by
     * scene id.
     */
    public List<AlarmEntity> getAlarmEntity() {
        ArrayList<AlarmEntity> alarms = new ArrayList<>();
        for (Map.Entry<Integer, AlarmEntity> entry : scene_time.entrySet()) {
            alarms.add(entry.getValue());
        }
        return alarms;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Device) {
            Device object = (Device) obj;
            if (object.getMeshAddress() == meshAddress) {
                return true;
            }
            else return super.equals(object);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return meshAddress;
    }

    /**
     * True only when the version read from the cached firmware file is greater than
     * firmwareRevision. If firmwareRevision is null or not a number, parsing throws and the
     * current version stays 99. With no firmware file, getFirmwareVersion gives 0, so any
     * non-negative revision returns false. If the file's version bytes do not parse, that side
     * becomes 99, so revision "2.0" returns true. Example: revision "2.0" against a file version
     * of 2.1 returns true.
     */
    public boolean isUpdate() {
        double curVersion = 99;
        try {
            curVersion = Double.parseDouble(firmwareRevision);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curVersion < getFirmwareVersion();
    }

    /**
     * Acts only when name is null or empty, so a name already set is never overwritten. The suffix
     * is the stored DEVICE_ID_RECORD integer, zero-padded to two digits with the US locale so the
     * digits stay ASCII. For example, 7 gives "A60-DIM-07" and 123 gives "A60-DIM-123". Nothing
     * here increments that record. A deviceType that matches no case leaves name and iconName
     * unchanged.
     */
    private void setNameByType() {
        if (TextUtils.isEmpty(this.name)) {
            int deviceIdRecord = SharedPreferencesUtil.queryIntValue("DEVICE_ID_RECORD");
            switch (deviceType) {
                case ConstantDeviceType.A60_DIM:
                    setName("A60-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "a60";
                    break;
                case ConstantDeviceType.A60_CCT:
                    setName("A60-CCT-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "a60";
                    break;
                case ConstantDeviceType.A60_RGB:
                    setName("A60-RGBW-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "a60";
                    break;
                case ConstantDeviceType.A60_Sunset:
                    setName("A60-Sunset-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "a60";
                    break;
                case ConstantDeviceType.A60_CirRhy:
                    setName("A60-CirRhy-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "a60";
                    break;
                case ConstantDeviceType.BR30_DIM:
                    setName("BR30-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "br30";
                    break;
                case ConstantDeviceType.BR30_CCT:
                    setName("BR30-CCT-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "br30";
                    break;
                case ConstantDeviceType.BR30_RGB:
                    setName("BR30-RGBW-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "br30";
                    break;
                case ConstantDeviceType.PAR30_DIM:
                    setName("PAR30-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "br30";
                    break;
                case ConstantDeviceType.PAR38:
                    setName("PAR38-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "br30";
                    break;
                case ConstantDeviceType.Gu10_DIM:
                    setName("Gu10-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "gu10";
                    break;
                case ConstantDeviceType.Gu10_CCT:
                    setName("Gu10-CCT-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "gu10";
                    break;
                case ConstantDeviceType.Gu10_Sunset:
                    setName("Gu10-Sunset-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "gu10";
                    break;
                case ConstantDeviceType.DL_DIM:
                    setName("DL-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "dl";
                    break;
                case ConstantDeviceType.DL_CCT:
                    setName("DL-CCT-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "dl";
                    break;
                case ConstantDeviceType.DL_RGB:
                    setName("DL-RGBW-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "dl";
                    break;
                case ConstantDeviceType.Panel_DIM:
                    setName("Panel-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "panel";
                    break;
                case ConstantDeviceType.Panel_CCT:
                    setName("Panel-CCT-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "panel";
                    break;
                case ConstantDeviceType.Ceiling_DIM:
                    setName("Ceiling-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "ceiling";
                    break;
                case ConstantDeviceType.Ceiling_CCT:
                    setName("Ceiling-CCT-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "ceiling";
                    break;
                case ConstantDeviceType.Ceiling_RGB:
                    setName("Ceiling-RGBW-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "ceiling";
                    break;
                case ConstantDeviceType.MagicBox_ONOFF:
                    setName("MagicBox-ONOFF-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "magicbox";
                    break;
                case ConstantDeviceType.MagicBox_1to10:
                    setName("MagicBox-1to10-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "magicbox";
                    break;
                case ConstantDeviceType.MagicBox_Triae:
                    setName("MagicBox-Triae-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "magicbox";
                    break;
                case ConstantDeviceType.Dimmer_DIM:
                    setName("Dimmer-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "dimmer";
                    break;
                case ConstantDeviceType.Remote_control:
                    setName("Remote-CCT-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "remote";
                    break;
                case ConstantDeviceType.Remote_control2:
                    setName("Remote-RGBW-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "remote";
                    break;
                case ConstantDeviceType.SpeakerBulb_DIM:
                    setName("SpeakerBulb-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "speakerbulb";
                    break;
                case ConstantDeviceType.SpeakerBulb_RGB:
                    setName("SpeakerBulb-RGB-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "speakerbulb";
                    break;
                case ConstantDeviceType.Lamp_DIM:
                    setName("Lamp-DIM-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "Lamp_DIM";
                    break;
                case ConstantDeviceType.Lamp_CCT:
                    setName("Lamp-CCT-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "Lamp_CCT";
                    break;
                // Both socket types share the "Plug-" name and the socket icon.
                case ConstantDeviceType.Socket_1:
                case ConstantDeviceType.Socket_2:
                    setName("Plug-" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "socket";
                    break;
                // From here on the prefixes have no hyphen before the number, so MCL with record 7
                // becomes "MCL07".
                case ConstantDeviceType.LD_RGBW_BT:
                    setName("LD-RGBW-BT" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "LD_RGBW_BT";
                    break;
                case ConstantDeviceType.HB_COLOR:
                    setName("HB-COLOR" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "HB_COLOR";
                    break;
                case ConstantDeviceType.KEM_BLELIGHT:
                    setName("KEM-BLELIGHT" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "KEM_BLELIGHT";
                    break;
                case ConstantDeviceType.XLJ_D:
                    setName("XLJ-D" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "XLJ_D";
                    break;
                case ConstantDeviceType.MCL:
                    setName("MCL" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "MCL";
                    break;
                case ConstantDeviceType.LA_HB:
                    setName("LA-HB" + String.format(Locale.US, "%02d", deviceIdRecord));
                    iconName = "LA_HB";
                    break;
            }
        }
    }

    /**
     * Reads the whole firmware file, takes the bytes at offsets 2 to 4, turns them into a string
     * with the default charset, passes that through XlinkUtils.reverse and parses it as a double.
     * It returns 0 when the file is missing, shorter than 5 bytes or hits an IOException, and 99
     * when the text is not a number. If the resulting string is "2.1", the version is 2.1.
     */
    public double getFirmwareVersion() {
        double version = 0;
        try {
            byte[] verByte = new byte[3];
            InputStream is = getFirmwareInputStream();
            if (is == null) return version;
            // Sized from available(), which for a file stream is the number of bytes left to read.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // The copy below reads offsets 2 to 4, so a file under 5 bytes would run past the
            // buffer. Such files report version 0 instead.
            if (buffer.length < 5) return version;
            // version digits are stored reversed at offset 2
            System.arraycopy(buffer, 2, verByte, 0, 3);
            String verString = new String(verByte);
            String revers = XlinkUtils.reverse(verString);
            try {
                version = Double.parseDouble(revers);
            } catch (NumberFormatException es) {
                version = 99;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the whole firmware file as a byte array, or null when getFirmwareInputStream cannot
     * open it.
     */
    public byte[] getFirmware() {
        byte[] buffer = null;
        try {
            InputStream is = getFirmwareInputStream();
            if (is != null) {
                buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * The file path is the external cache directory plus otaRoomName, so otaRoomName must be set
     * first. Returns null when the file cannot be opened or external storage is not mounted. The
     * caller must close the stream.
     */
    private InputStream getFirmwareInputStream() {
        InputStream is = null;
        try {
            File cacheDir = BaseApplication.getApp().getExternalCacheDir();
            if (cacheDir == null) return null;
            File file = new File(cacheDir.getPath() + "/" + getOtaRoomName());
            is = new FileInputStream(file);
            Log.e("firmware", "file" + file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    private String deviceOtaUrl; //ota文件链接
    private String otaRoomName;

    public String getDeviceOtaUrl() {
        return deviceOtaUrl;
    }

    public void setDeviceOtaUrl(String deviceOtaUrl) {
        this.deviceOtaUrl = deviceOtaUrl;
    }

    public String getOtaRoomName() {
        return otaRoomName;
    }

    public void setOtaRoomName(String otaRoomName) {
        this.otaRoomName = otaRoomName;
    }
}
