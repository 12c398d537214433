/*
 * Turns cloud JSON for a home into Device, Scene and Room objects, hands them to the device, scene
 * and room managers, and sends the local state back with pushPlace. One parse path handles each
 * subscribed device in the home list: it decides ownership and which home is selected, adds a
 * HomeEntity to PlaceManage, and counts down totalTask before notifying the listener. The other
 * path refreshes a home by device id and applies the result only to the current home. Both parse
 * methods run on new threads and are synchronized on the single instance, so they share
 * lastUseDate, placeName, createDate and the date format one call at a time. A timestamp
 * comparison decides whether the cloud data replaces local data for the owner.
 */
package com.garnorex.ble.library.bean;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.telink.bluetooth.light.ConnectionStatus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the parse state shared by both paths and the upload that writes that state back to the
 * cloud.
 */
public class PlaceBean implements Serializable {

    /**
     * The single instance, created on the first Instance() call and reused for the life of the
     * process.
     */
    private static PlaceBean placeBean;
    /**
     * Stays "Home" until a parse that passes the freshness check overwrites it with the cloud's
     * placeName, which is "" when that key is absent.
     */
    private String placeName = "Home";
    /**
     * Null until a parse passes the freshness check; pushPlace sends whatever value it holds at
     * that moment.
     */
    private String createDate;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls Instance(), so
     * the upload posted by pushPlace starts on that thread.
     */
    Handler mHandler;
    /**
     * The same pattern parses the local and cloud times and formats the time written by pushPlace,
     * so both sides compare values like "2020-01-02 10:00:00". SimpleDateFormat keeps internal
     * state, which is why every use here sits inside the instance lock.
     */
    private SimpleDateFormat simpleDateFormat ;
    private  ParseFinishListener listener;
    /**
     * Private so that callers go through Instance(); lastUseDate starts from the stored
     * "lastUseDate" value until a parse or a push replaces it.
     */
    private PlaceBean(){
        mHandler = new Handler();
        lastUseDate = SharedPreferencesUtil.queryValue("lastUseDate");
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    /**
     * Returns the single instance, building it on the first call.
     */
    public static PlaceBean Instance(){
       if(placeBean==null){
           placeBean = new PlaceBean();
       }
        return placeBean;
    }

    /**
     * Read by pushPlace when it builds the upload.
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     * Read by pushPlace when it builds the upload.
     */
    public String getPlaceName() {
        return placeName;
    }

    /**
     * Holds the cloud's lastUseDate from the latest parse, or the local time stamped by the latest
     * pushPlace.
     */
    private String lastUseDate;
    /**
     * Only the subscribed-device parse calls this listener; the device-id parse sends its
     * broadcast without it.
     */
    public void setParserFinishListener(ParseFinishListener listener){
        this.listener = listener;
    }

    /**
     * Starts one thread per subscribed device. Because parseProperty is synchronized, the parses
     * run one after another in the order they get the lock, not the order they were started.
     */
    public void parserDeviceProperty(final SubscribeDevice subscribeDevice, final String response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseProperty( subscribeDevice,response);
            }
        }).start();
    }


    /**
     * Decremented once per finished subscribed-device parse, whether it succeeded or not. The
     * listener fires once the value drops below 1, so a value that was never raised makes the
     * first finished parse fire it.
     */
    public int  totalTask;
    /**
     * Parses one home's JSON for a subscribed device. It first records the home and its ownership,
     * then picks the selected home, then checks freshness, and only then builds devices, scenes
     * and rooms. Side effects from the earlier steps stay in place even when a later step throws.
     */
    private synchronized void  parseProperty( SubscribeDevice subscribeDevice, String response) {
        try {
            boolean isAdmin = false;
            boolean isSelectedHome = false;
            // An empty response skips all parsing, but the finally block still counts the task
            // down and may notify.
            if(!TextUtils.isEmpty(response)){
                Log.e("weizhongbin","sub parse = " + response);
                HomeEntity homeEntity = new HomeEntity();
                JSONObject jsonObject  = new JSONObject(response);
                // Taken before the freshness check, so it is overwritten even when the rest of the
                // data is not applied.
                lastUseDate = jsonObject.optString("lastUseDate");
                // A present adminBean means ownership comes from the cloud record. An absent one
                // means the device's own role decides it and this home becomes the selected one.
                JSONObject adminBean = jsonObject.optJSONObject("adminBean");
                if(adminBean!=null){
                    if(adminBean.optString("emailAddress").equalsIgnoreCase(  SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))){
                        // For an owned home, its device id is stored for pushPlace, which uploads
                        // to the id stored under this key.
                        SharedPreferencesUtil.keepShared(Constant.DEVICE_ID,""+subscribeDevice.getId());
                        isAdmin=true;
                    }
                    homeEntity.setOwner(adminBean.optString("emailAddress"));
                    homeEntity.setOwnerNickName(adminBean.optString("username"));
                    homeEntity.setMeshName(subscribeDevice.getMac());
                    homeEntity.setDeviceId(subscribeDevice.getId());
                    homeEntity.setMeshPassword(subscribeDevice.getAccess_key() + "");
                    // Owned homes are inserted at index 0, so the latest owned home parsed heads
                    // the list; homes shared with the user are appended.
                    if(isAdmin){
                        PlaceManage.getPlaceManage().addPlace(0,homeEntity);
                    }else{
                        PlaceManage.getPlaceManage().addPlace(homeEntity);
                    }
                }else{
                    // With no adminBean, this home is taken as the selected one without checking
                    // the stored choice, so the later selection test is skipped for it.
                    isSelectedHome = true;
                    SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, subscribeDevice.getMac());
                    // Role 0 is treated as ownership. Any other role records no HomeEntity but
                    // still selects the home.
                    if(subscribeDevice.getRole()==0){
                        isAdmin=true;
                        SharedPreferencesUtil.keepShared(Constant.DEVICE_ID,""+subscribeDevice.getId());
                        homeEntity.setOwner(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
                        homeEntity.setOwnerNickName(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
                        homeEntity.setMeshName(subscribeDevice.getMac());
                        homeEntity.setDeviceId(subscribeDevice.getId());
                        homeEntity.setMeshPassword(subscribeDevice.getAccess_key() + "");
                        // isAdmin was set just above, so this branch always inserts at index 0.
                        if(isAdmin){
                            PlaceManage.getPlaceManage().addPlace(0,homeEntity);
                        }else{
                            PlaceManage.getPlaceManage().addPlace(homeEntity);
                        }
                    }
                }
                // Read back after the branches above, so it already reflects a selection made in
                // this same parse.
                String selectedHome =  SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME);
                // A home becomes selected when it is not yet selected and either nothing is stored
                // and the user owns it, or the stored mesh name equals this one. For example, the
                // first owned home parsed while the selection is empty takes it; a later owned
                // home then finds a different stored value and does not.
                if(!isSelectedHome && ((TextUtils.isEmpty(selectedHome) && isAdmin) || (!TextUtils.isEmpty(selectedHome) && TextUtils.equals(selectedHome,subscribeDevice.getMac())))){
                    isSelectedHome = true;
                    SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, subscribeDevice.getMac());
                    SharedPreferencesUtil.keepShared(Constant.MESH_NAME, subscribeDevice.getMac());
                    // The access key is stored as its string form, for example 1234 becomes
                    // "1234".
                    SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, subscribeDevice.getAccess_key() + "");
                }
                // Freshness check inputs: the local time of the last upload or applied refresh,
                // and the cloud's lastUseDate. A malformed value makes parse throw, which ends the
                // whole parse.
                Date dateLocal = null;
                Date dateCloud = null;
                String localDateText =  SharedPreferencesUtil.queryValue(Constant.RECENT_UPDATE_TIME);
                if(!TextUtils.isEmpty(localDateText)){
                     dateLocal = simpleDateFormat.parse(localDateText);
                }
                if(!TextUtils.isEmpty(lastUseDate)){
                    dateCloud = simpleDateFormat.parse(lastUseDate);
                }
                // Cloud data is applied for any non-owner, when no local time exists, or when the
                // cloud time is strictly later. Example: owner, local "2020-01-02 10:00:00", cloud
                // "2020-01-02 09:00:00" skips it; a cloud time of "" with a local time present
                // also skips it.
                if(!isAdmin || dateLocal==null || (dateLocal!=null && dateCloud!=null && dateCloud.getTime()>dateLocal.getTime())){
                    // placeName and createDate are single fields, so with several homes the last
                    // parse that is applied wins.
                    placeName = jsonObject.optString("placeName");
                    createDate = jsonObject.optString("createDate");
                    JSONArray bulbsArray = jsonObject.optJSONArray("bulbsArray");
                    int size =0;
                    if(bulbsArray==null){
                        size=0;
                    }else{
                        size = bulbsArray.length();
                    }
                    ArrayList<Device> cloudDevices = new ArrayList<>();
                    Device device;
                    JSONObject temp;
                    // Maps mesh address to the Device built from this same response, so that scene
                    // timers and rooms can reach those devices. A repeated address replaces the
                    // earlier map entry, but both devices stay in cloudDevices.
                    Map<Integer,Device> tempDevices = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        temp = bulbsArray.optJSONObject(i);
                        if(temp!=null){
                            device = new Device();
                            device.setIsShowOnHome(temp.optBoolean("showOnHome"));
                            device.setName(temp.optString("displayName"));
                            // getInt throws when deviceAddr is missing or not numeric, which ends
                            // the parse; the home entry and preferences written earlier are kept.
                            device.setMeshAddress(temp.getInt("deviceAddr"));
                            device.setDeviceType(temp.optInt("bulbType"));
                            // Every device from this path starts offline; nothing here carries
                            // over live state.
                            device.setConnectionStatus(ConnectionStatus.OFFLINE);
                            device.setIconName(temp.optString("icon"));
                            device.setfengWeiID(temp.optString("fengWeiID"));
                            // The key is read with the spelling "senceCount".
                            device.setSceneCount(temp.optInt("senceCount"));
                            //绑定遥控器
                            JSONArray remoteArray = temp.optJSONArray("remoteAddressList");
                            int remoteCount = 0;
                            if(remoteArray==null){
                                remoteCount=0;
                            }else{
                                remoteCount = remoteArray.length();
                            }
                            for (int j = 0; j < remoteCount; j++) {
                                // Each entry is read as a string and then converted; a non-numeric
                                // entry throws NumberFormatException and ends the parse.
                                device.remoteAddressList.add(Integer.valueOf(remoteArray.optString(j)));
                            }
                            int groupFirst = temp.optInt("remoteGroupOneID");
                            int groupSec = temp.optInt("remoteGroupTwoID");
                            int groupThree = temp.optInt("remoteGroupThreeID");
                            // Missing group ids read as 0. For example ids 1 and 2 with no third
                            // are stored as "[1,2,0]" under "bind_remote5" for mesh address 5.
                            int []groupMap = new int[3];
                            groupMap[0] = groupFirst;
                            groupMap[1] = groupSec;
                            groupMap[2] = groupThree;
                            String remoteGroupId = new Gson().toJson(groupMap);
                            SharedPreferencesUtil.keepShared("bind_remote" + device.getMeshAddress(), remoteGroupId);
                            device.setGroupMap(groupMap);
                            //绑定ID号
                            JSONArray oneGroupJson = temp.optJSONArray("oneGroupList");
                            int oneGroupSize=0;
                            if(oneGroupJson==null){
                                oneGroupSize=0;
                            }else{
                                oneGroupSize = oneGroupJson.length();
                            }
                            ArrayList<Integer> oneGroupDevices = new ArrayList<>();
                            for (int j = 0; j < oneGroupSize; j++) {
                                // Entries may be numbers or numeric strings, since each one is
                                // read as a string and then parsed; anything else ends the parse.
                                oneGroupDevices.add(Integer.valueOf(Integer.parseInt(oneGroupJson.optString(j))));
                            }
                            device.setOneGroupList(oneGroupDevices);
                            JSONArray twoGroupJson = temp.optJSONArray("twoGroupList");
                            int twoGroupSize=0;
                            if(twoGroupJson==null){
                                twoGroupSize=0;
                            }else{
                                twoGroupSize = twoGroupJson.length();
                            }
                            ArrayList<Integer> twoGroupDevices = new ArrayList<>();
                            for (int j = 0; j < twoGroupSize; j++) {
                                twoGroupDevices.add(Integer.valueOf(Integer.parseInt(twoGroupJson.optString(j))));
                            }
                            device.setTwoGroupList(twoGroupDevices);
                            JSONArray allGroupJson = temp.optJSONArray("allGroupList");
                            int allGroupSize=0;
                            if(allGroupJson==null){
                                allGroupSize=0;
                            }else{
                                allGroupSize = allGroupJson.length();
                            }
                            ArrayList<Integer> allGroupDevices = new ArrayList<>();
                            for (int j = 0; j < allGroupSize; j++) {
                                allGroupDevices.add(Integer.valueOf(Integer.parseInt(allGroupJson.optString(j))));
                            }
                            device.setAllGroupList(allGroupDevices);
                            JSONArray array = temp.optJSONArray("keyArray");
                            int count=0;
                            if(array==null){
                                count=0;
                            }else{
                                count = array.length();
                            }
                            for (int j = 0; j < count; j++) {
                                // optInt turns a missing or non-numeric entry into 0 instead of
                                // failing.
                                device.keyMap.add(Integer.valueOf(array.optInt(j)));
                            }
                            //version
                            try {
                                String s = temp.optString("curVersion");
                                s = s.replace("V", "");
                                double revision = Double.parseDouble(s);
                                if(revision>Double.parseDouble(device.firmwareRevision)){
                                    device.firmwareRevision = s;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The stored revision is the cloud string exactly as sent, including
                            // any "V" prefix, and "" when the key is absent.
                            device.firmwareRevision = temp.optString("curVersion");
                            cloudDevices.add(device);
                            tempDevices.put(device.getMeshAddress(),device);

                        }
                    }
                    ArrayList<Scene> listScene = new ArrayList<>();
                    JSONArray scenes = jsonObject.optJSONArray("sceneArray");
                    int size1;
                    if(scenes==null){
                        size1=0;
                    }else{
                        size1 = scenes.length();
                    }
                    Scene scene;
                    SceneDevice sceneDevice;
                    for (int i = 0; i < size1; i++) {
                        temp = scenes.optJSONObject(i);
                        if(temp!=null){
                            // Scenes are rebuilt from scratch, so local scenes missing from the
                            // cloud array do not appear in the list handed over.
                            scene = new Scene(temp.optInt("sceneId"));
                            scene.setName(temp.optString("name"));
                            scene.setMinute(temp.optInt("hm_minutes"));
                            scene.setHour(temp.optInt("hm_hours"));
                            scene.setIsTimerScene(temp.optBoolean("isTimer"));
                            scene.setIsEnable(temp.optBoolean("state"));
                            // The cast keeps only the low 8 bits of cycle; for example 383 (0x17F)
                            // becomes 127 (0x7F).
                            scene.setWorkDay((byte)temp.optInt("cycle"));
                            scene.setIcon(IconManage.getInstance().getIconByName(temp.optString("iconName"),scene));
                            scene.setIsShowOnHome(temp.optBoolean("showOnHomeScreen"));
                            scene.setIsEnable(temp.optBoolean("state"));
                            JSONArray actionList = temp.optJSONArray("actionArray");
                            int actionCount ;
                            if(actionList==null){
                                actionCount =0;
                            }else{
                                actionCount = actionList.length();
                            }
                            // Cleared before the actions are read, so the scene's device list
                            // comes only from the entries below.
                            scene.getDeviceIdList().clear();
                            JSONObject action,bulb;
                            for (int j = 0; j < actionCount; j++) {
                                 action = actionList.optJSONObject(j);
                                if(action==null){
                                    continue;
                                }
                                 bulb = action.optJSONObject("bulb");
                                if(bulb==null){
                                    continue;
                                }
                                // An action whose bulb address the scene already holds only
                                // updates that entry's brightness, on state and color; its timers
                                // are read only when the address is first seen.
                                sceneDevice = scene.isHadSceneDevice(bulb.optInt("deviceAddr"));
                                if(sceneDevice==null){
                                    sceneDevice = new SceneDevice();
                                    sceneDevice.setDeviceMeshId(bulb.optInt("deviceAddr"));
                                    // bright is a fraction scaled to a percentage and truncated:
                                    // 0.456 becomes 45. A missing value gives NaN, which the int
                                    // cast turns into 0.
                                    sceneDevice.setBrightness((int)(action.optDouble("bright")*100));
                                    sceneDevice.setIsOpenLight(action.optBoolean("bulbIsOn"));
                                    // parseColor throws on "" or an unknown format such as
                                    // "orange1", which ends the whole parse; "#FF8800" is
                                    // accepted.
                                    sceneDevice.setColor(Color.parseColor(action.optString("color")));
                                    JSONArray alarmList = bulb.optJSONArray("timerArray");
                                    if(alarmList!=null && alarmList.length()>0){
                                        for (int k = 0; k < alarmList.length(); k++) {
                                           // getJSONObject throws for a non-object entry, unlike
                                           // the opt reads around it.
                                           JSONObject object =  alarmList.getJSONObject(k);
                                            // Only timers tagged with this scene's id are linked,
                                            // and only to devices built from this same response.
                                            if( object.optInt("sceneId")== scene.getSceneId()){
                                                device = tempDevices.get(sceneDevice.getDeviceMeshId());
                                                //AlarmEntity
                                                if(device!=null){
                                                    AlarmEntity alarmEntity = device.getScene_time().get(scene.getSceneId());
                                                    // An existing alarm for this scene keeps its
                                                    // schedule and only takes the new timer id. A new
                                                    // one copies the scene's hour, minute and work days.
                                                    if(alarmEntity!=null){
                                                        alarmEntity.alarmId = object.optInt("timerId");
                                                    }else{
                                                        alarmEntity = new AlarmEntity();
                                                        alarmEntity.alarmId =   object.optInt("timerId");
                                                        alarmEntity.sceneId = scene.getSceneId();
                                                        alarmEntity.workHour= scene.getHour();
                                                        alarmEntity.workMinute= scene.getMinute();
                                                        alarmEntity.workTime=scene.getWorkDay();
                                                        device.putAlarm(scene.getSceneId(),alarmEntity);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The new entry is added after its timers are read, so a later
                                    // action for the same address takes the update branch instead.
                                    scene.addSceneDevice(sceneDevice);
                                }else{
                                    sceneDevice.setBrightness((int)(action.optDouble("bright")*100));
                                    sceneDevice.setIsOpenLight(action.optBoolean("bulbIsOn"));
                                    sceneDevice.setColor(Color.parseColor(action.optString("color")));
                                }
                            }
                            listScene.add(scene);
                        }
                    }
                    ArrayList<Room> roomArrayList = new ArrayList<>();
                    JSONArray groupsArray = jsonObject.optJSONArray("groupsArray");
                    if(groupsArray==null){
                        size1 =0;
                    }else{
                        size1 = groupsArray.length();
                    }
                    int bulbCount;
                    Room room;
                    // Rooms list their member bulbs by deviceAddr; each match in tempDevices gets
                    // the room id, so a device listed in two rooms keeps the last one.
                    for (int i = 0; i < size1; i++) {
                        temp = groupsArray.optJSONObject(i);
                        if(temp!=null){
                            room = new Room();
                            room.setRoomId(temp.optInt("groupId"));
                            room.name =  temp.optString("displayName");
                            room.icon = IconManage.getInstance().getIconByName(temp.optString("iconName"),room);
                            room.setIsShowOnHome(temp.optBoolean("showOnHomeScreen"));
                            JSONArray rBulbs = temp.optJSONArray("bulbsArray");
                            if(rBulbs==null){
                                bulbCount =0;
                            }else{
                                bulbCount = rBulbs.length();
                            }
                            List<Integer> ids = new ArrayList<>();
                            for (int j = 0; j < bulbCount; j++) {
                              // A non-object entry or one without a numeric deviceAddr throws
                              // here, which ends the parse before anything is handed to the
                              // managers.
                              int deviceAddr = rBulbs.optJSONObject(j).getInt("deviceAddr");
                                ids.add(deviceAddr);
                                device  = tempDevices.get(deviceAddr);
                                if(device!=null){
                                    device.setGroupId(room.roomId);
                                }
                            }
                            room.setDeviceListId(ids);
                            roomArrayList.add(room);
                        }

                    }
                   // The selected home loads straight into the live managers and becomes the
                   // active mesh through Constant.name and Constant.password. Any other home is
                   // only saved under its mesh name.
                   if(isSelectedHome){
                       SceneManage.getInstance().addScenes(listScene);
                       RoomManage.getInstance().addRooms(roomArrayList);
                       DeviceMange.getInstance().addDevices(cloudDevices);
                       Constant.name = subscribeDevice.getMac();
                       Constant.password = subscribeDevice.getAccess_key()+"";
                       SharedPreferencesUtil.keepShared(Constant.MESH_NAME,Constant.name);
                       SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD,Constant.password);
                   }else{
                       SceneManage.getInstance().saveScene(subscribeDevice.getMac(),listScene);
                       RoomManage.getInstance().saveRoom(subscribeDevice.getMac(),roomArrayList);
                       DeviceMange.getInstance().saveDevice(subscribeDevice.getMac(),cloudDevices);
                   }
                    // Only the owner records the applied cloud time, so the next freshness check
                    // compares against it. The id counters default to 0 and 0x8000 when absent.
                    if(isAdmin){
                        SharedPreferencesUtil.keepShared(Constant.RECENT_UPDATE_TIME, lastUseDate);
                        int deviceIdRecord = jsonObject.optInt("deviceIdRecord", 0);
                        SharedPreferencesUtil.keepShared("DEVICE_ID_RECORD", deviceIdRecord);
                        int groupIdRecord = jsonObject.optInt("maxGroupAddress", 0x8000);
                        SharedPreferencesUtil.keepShared("GROUP_ID_RECORD", groupIdRecord);
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON, date or number error lands here. Steps already done, such as the home
            // entry, preferences or manager updates, are not undone.
            e.printStackTrace();
        } finally {
            // Runs on every path, including an empty response or an exception, so each started
            // parse counts down exactly once.
            totalTask-=1;
            if(listener!=null && totalTask<1){
                // The listener gets this device's mesh name, and the "ACTION_NOTIFICATION"
                // broadcast follows. Neither happens when no listener is set.
                listener.parserFinish(subscribeDevice.getMac());
                LocalBroadcastManager.getInstance(BaseApplication.getApp()).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
            }
        }
    }

    /**
     * Refresh path for a home known by its device id; it runs on its own thread and shares the
     * same lock as the other parse.
     */
    public void parserDeviceProperty(final int deviceId, final String response) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                    parseProperty(deviceId, response);
            }
        }).start();
    }

    /**
     * Parses a refresh for one home. It applies the result only when deviceId matches the current
     * home, and it does not touch totalTask or the listener.
     */
    private synchronized void  parseProperty(int deviceId, String response) {
        boolean isAdmin = false;
        boolean isSelectedHome = false;
        try {
            if(!TextUtils.isEmpty(response)){
                Log.e("weizhongbin","parse = " + response);
                JSONObject jsonObject  = new JSONObject(response);
                // Ownership comes from the current home's owner, not from the response; a missing
                // current home or owner throws and is caught below.
                if(  BaseApplication.getApp().getCurrentHome().getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))){
                    isAdmin=true;
                }
                lastUseDate = jsonObject.optString("lastUseDate");
                Date dateLocal = null;
                Date dateCloud = null;
                String localDateText =  SharedPreferencesUtil.queryValue(Constant.RECENT_UPDATE_TIME);
                if(!TextUtils.isEmpty(localDateText)){
                    dateLocal = simpleDateFormat.parse(localDateText);
                }
                if(!TextUtils.isEmpty(lastUseDate)){
                    dateCloud = simpleDateFormat.parse(lastUseDate);
                }
                // Same freshness rule as the subscribed-device parse: any non-owner, no local
                // time, or a strictly later cloud time.
                if(!isAdmin || dateLocal==null || (dateLocal!=null && dateCloud!=null && dateCloud.getTime()>dateLocal.getTime())){
                    placeName = jsonObject.optString("placeName");
                    createDate = jsonObject.optString("createDate");
                    JSONArray bulbsArray = jsonObject.optJSONArray("bulbsArray");
                    int size =0;
                    if(bulbsArray==null){
                        size=0;
                    }else{
                        size = bulbsArray.length();
                    }
                    ArrayList<Device> cloudDevices = new ArrayList<>();
                    Device device;
                    JSONObject temp;
                    Map<Integer,Device> tempDevices = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        temp = bulbsArray.optJSONObject(i);
                        if(temp!=null){
                            device = new Device();
                            device.setIsShowOnHome(temp.optBoolean("showOnHome"));
                            device.setName(temp.optString("displayName"));
                            device.setMeshAddress(temp.getInt("deviceAddr"));
                            device.setDeviceType(temp.optInt("bulbType"));
                            // A device already known at this mesh address passes on its connection
                            // status, brightness and temperature, so a refresh does not reset
                            // them; unknown devices start offline.
                            if(DeviceMange.getInstance().getDeviceByMesh(device.getMeshAddress())!=null){
                                device.setConnectionStatus(DeviceMange.getInstance().getDeviceByMesh(device.getMeshAddress()).getConnectionStatus());
                                device.setBrightness(DeviceMange.getInstance().getDeviceByMesh(device.getMeshAddress()).getBrightness());
                                device.setTemperature(DeviceMange.getInstance().getDeviceByMesh(device.getMeshAddress()).getTemperature());
                                Log.e("weiweiwei","2  brightness = "+device.getBrightness());
                            }else{
                                device.setConnectionStatus(ConnectionStatus.OFFLINE);
                            }
                            device.setIconName(temp.optString("icon"));
                            device.setfengWeiID(temp.optString("fengWeiID"));
                            //绑定遥控器
                            JSONArray remoteArray = temp.optJSONArray("remoteAddressList");
                            int remoteCount = 0;
                            if(remoteArray==null){
                                remoteCount=0;
                            }else{
                                remoteCount = remoteArray.length();
                            }
                            for (int j = 0; j < remoteCount; j++) {
                                device.remoteAddressList.add(Integer.valueOf(remoteArray.optString(j)));
                            }
                            int groupFirst = temp.optInt("remoteGroupOneID");
                            int groupSec = temp.optInt("remoteGroupTwoID");
                            int groupThree = temp.optInt("remoteGroupThreeID");
                            int []groupMap = new int[3];
                            groupMap[0] = groupFirst;
                            groupMap[1] = groupSec;
                            groupMap[2] = groupThree;
                            String remoteGroupId = new Gson().toJson(groupMap);
                            SharedPreferencesUtil.keepShared("bind_remote" + device.getMeshAddress(), remoteGroupId);
                            device.setGroupMap(groupMap);
                            Log.e("weichongbin",device.getMeshAddress()+"-----2------ groupFirst = "+groupFirst+
                                    "  groupSec = "+groupSec+"  groupThree = "+groupThree);
                            //绑定ID号
                            JSONArray oneGroupJson = temp.optJSONArray("oneGroupList");
                            int oneGroupSize=0;
                            if(oneGroupJson==null){
                                oneGroupSize=0;
                            }else{
                                oneGroupSize = oneGroupJson.length();
                            }
                            ArrayList<Integer> oneGroupDevices = new ArrayList<>();
                            for (int j = 0; j < oneGroupSize; j++) {
                                oneGroupDevices.add(Integer.valueOf(Integer.parseInt(oneGroupJson.optString(j))));
                            }
                            device.setOneGroupList(oneGroupDevices);
                            JSONArray twoGroupJson = temp.optJSONArray("twoGroupList");
                            int twoGroupSize=0;
                            if(twoGroupJson==null){
                                twoGroupSize=0;
                            }else{
                                twoGroupSize = twoGroupJson.length();
                            }
                            ArrayList<Integer> twoGroupDevices = new ArrayList<>();
                            for (int j = 0; j < twoGroupSize; j++) {
                                twoGroupDevices.add(Integer.valueOf(Integer.parseInt(twoGroupJson.optString(j))));
                            }
                            device.setTwoGroupList(twoGroupDevices);
                            JSONArray allGroupJson = temp.optJSONArray("allGroupList");
                            int allGroupSize=0;
                            if(allGroupJson==null){
                                allGroupSize=0;
                            }else{
                                allGroupSize = allGroupJson.length();
                            }
                            ArrayList<Integer> allGroupDevices = new ArrayList<>();
                            for (int j = 0; j < allGroupSize; j++) {
                                allGroupDevices.add(Integer.valueOf(Integer.parseInt(allGroupJson.optString(j))));
                            }
                            device.setAllGroupList(allGroupDevices);

                            JSONArray array = temp.optJSONArray("keyArray");
                            int count;
                            if(array==null){
                                count=0;
                            }else{
                                count = array.length();
                            }
                            for (int j = 0; j < count; j++) {
                                device.keyMap.add(Integer.valueOf(array.optInt(j)));
                            }

                            //version
                            try {
                                String s = temp.optString("curVersion");
                                s = s.replace("V", "");
                                double revision = Double.parseDouble(s);
                                if(revision>Double.parseDouble(device.firmwareRevision)){
                                    device.firmwareRevision = s;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // As in the other path, the stored revision ends as the raw cloud
                            // string.
                            device.firmwareRevision = temp.optString("curVersion");
                            cloudDevices.add(device);
                            tempDevices.put(device.getMeshAddress(),device);

                        }
                    }


                    ArrayList<Scene> listScene = new ArrayList<>();
                    JSONArray scenes = jsonObject.optJSONArray("sceneArray");
                    int size1;
                    if(scenes==null){
                        size1=0;
                    }else{
                        size1 = scenes.length();
                    }
                    Scene scene;
                    SceneDevice sceneDevice;

                    for (int i = 0; i < size1; i++) {
                        temp = scenes.optJSONObject(i);
                        if(temp!=null){
                            scene = new Scene(temp.optInt("sceneId"));
                            scene.setName(temp.optString("name"));
                            scene.setMinute(temp.optInt("hm_minutes"));
                            scene.setHour(temp.optInt("hm_hours"));
                            scene.setIsTimerScene(temp.optBoolean("isTimer"));
                            scene.setIsEnable(temp.optBoolean("state"));
                            scene.setWorkDay((byte)temp.optInt("cycle"));
                            scene.setIcon(IconManage.getInstance().getIconByName(temp.optString("iconName"),scene));
                            scene.setIsShowOnHome(temp.optBoolean("showOnHomeScreen"));
                            scene.setIsEnable(temp.optBoolean("state"));
                            JSONArray actionList = temp.optJSONArray("actionArray");
                            int actionCount ;
                            if(actionList==null){
                                actionCount =0;
                            }else{
                                actionCount = actionList.length();
                            }
                            // The scene's device list is rebuilt only from this response's
                            // actions.
                            scene.getDeviceIdList().clear();
                            JSONObject action,bulb;
                            for (int j = 0; j < actionCount; j++) {
                                action = actionList.optJSONObject(j);
                                if(action==null){
                                    continue;
                                }
                                bulb = action.optJSONObject("bulb");
                                if(bulb==null){
                                    continue;
                                }
                                sceneDevice = scene.isHadSceneDevice(bulb.optInt("deviceAddr"));
                                if(sceneDevice==null){
                                    sceneDevice = new SceneDevice();
                                    sceneDevice.setDeviceMeshId(bulb.optInt("deviceAddr"));
                                    sceneDevice.setBrightness((int)(action.optDouble("bright")*100));
                                    sceneDevice.setIsOpenLight(action.optBoolean("bulbIsOn"));
                                    // An unparseable color throws and ends this refresh before
                                    // anything is applied.
                                    sceneDevice.setColor(Color.parseColor(action.optString("color")));
                                    JSONArray alarmList = bulb.optJSONArray("timerArray");
                                    if(alarmList!=null && alarmList.length()>0){
                                        for (int k = 0; k < alarmList.length(); k++) {
                                            JSONObject object =  alarmList.getJSONObject(k);
                                            if( object.optInt("sceneId")== scene.getSceneId()){
                                                device = tempDevices.get(sceneDevice.getDeviceMeshId());
                                                //AlarmEntity
                                                if(device!=null){
                                                    AlarmEntity alarmEntity = device.getScene_time().get(scene.getSceneId());
                                                    if(alarmEntity!=null){
                                                        alarmEntity.alarmId = object.optInt("timerId");
                                                    }else{
                                                        alarmEntity = new AlarmEntity();
                                                        alarmEntity.alarmId =   object.optInt("timerId");
                                                        alarmEntity.sceneId = scene.getSceneId();
                                                        alarmEntity.workHour= scene.getHour();
                                                        alarmEntity.workMinute= scene.getMinute();
                                                        alarmEntity.workTime=scene.getWorkDay();
                                                        device.putAlarm(scene.getSceneId(),alarmEntity);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    scene.addSceneDevice(sceneDevice);

                                }else{
                                    sceneDevice.setBrightness((int)(action.optDouble("bright")*100));
                                    sceneDevice.setIsOpenLight(action.optBoolean("bulbIsOn"));
                                    sceneDevice.setColor(Color.parseColor(action.optString("color")));
                                }
                            }


                            listScene.add(scene);
                        }
                    }

                    ArrayList<Room> roomArrayList = new ArrayList<>();

                    JSONArray groupsArray = jsonObject.optJSONArray("groupsArray");
                    if(groupsArray==null){
                        size1 =0;
                    }else{
                        size1 = groupsArray.length();
                    }
                    int bulbCount;
                    Room room;
                    for (int i = 0; i < size1; i++) {
                        temp = groupsArray.optJSONObject(i);
                        if(temp!=null){
                            room = new Room();
                            room.setRoomId(temp.optInt("groupId"));
                            room.name =  temp.optString("displayName");
                            room.icon = IconManage.getInstance().getIconByName(temp.optString("iconName"),room);
                            room.setIsShowOnHome(temp.optBoolean("showOnHomeScreen"));
                            JSONArray rBulbs = temp.optJSONArray("bulbsArray");
                            if(rBulbs==null){
                                bulbCount =0;
                            }else{
                                bulbCount = rBulbs.length();
                            }
                            List<Integer> ids = new ArrayList<>();
                            for (int j = 0; j < bulbCount; j++) {
                                // A non-object entry or a missing deviceAddr throws here, so
                                // nothing from this response reaches the managers.
                                int deviceAddr = rBulbs.optJSONObject(j).getInt("deviceAddr");
                                ids.add(deviceAddr);
                                device  = tempDevices.get(deviceAddr);
                                if(device!=null){
                                    device.setGroupId(room.roomId);
                                }
                            }
                            room.setDeviceListId(ids);
                            roomArrayList.add(room);
                        }

                    }
                    // Results for any other device id are dropped after parsing; only the current
                    // home's data is loaded.
                    if(BaseApplication.getApp().getCurrentHome().getDeviceId()==deviceId){
                        isSelectedHome = true;
                        SceneManage.getInstance().addScenes(listScene);
                        RoomManage.getInstance().addRooms(roomArrayList);
                        DeviceMange.getInstance().addDevices(cloudDevices);
                        // As in the other path, only the owner records the applied cloud time and
                        // the id counters, with defaults 0 and 0x8000.
                        if(isAdmin){
                            SharedPreferencesUtil.keepShared(Constant.RECENT_UPDATE_TIME, lastUseDate);
                            int deviceIdRecord = jsonObject.optInt("deviceIdRecord", 0);
                            SharedPreferencesUtil.keepShared("DEVICE_ID_RECORD", deviceIdRecord);
                            int groupIdRecord = jsonObject.optInt("maxGroupAddress", 0x8000);
                            SharedPreferencesUtil.keepShared("GROUP_ID_RECORD", groupIdRecord);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The broadcast goes out only when data was loaded into the managers; a failed or
            // skipped refresh stays silent.
            if(isSelectedHome){
                LocalBroadcastManager.getInstance(BaseApplication.getApp()).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
            }

        }
    }
    /**
     * Called from the subscribed-device parse with that device's mesh name once totalTask drops
     * below 1.
     */
    public interface  ParseFinishListener{
        void parserFinish(String meshId);
    }


    /**
     * Uploads the current home to the cloud. It stamps the local time first, so the next freshness
     * check treats local data as current until the cloud reports a strictly later time.
     */
    public void pushPlace(){
        // Skipped only when the stored login name equals the empty string.
        if(!TextUtils.equals("",SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Map<String, Object> map = new HashMap<>();
                        // Same format the parsers read back, for example "2020-01-02 10:00:00".
                        // Held under the parsers' lock, which share lastUseDate and the format.
                        synchronized (PlaceBean.this) {
                            lastUseDate = simpleDateFormat.format(Calendar.getInstance().getTime());
                            SharedPreferencesUtil.keepShared(Constant.RECENT_UPDATE_TIME, lastUseDate);
                            // The device list is read under the lock together with the new
                            // timestamp, so a parse cannot interleave between them.
                            map.put("bulbsArray", DeviceMange.getInstance().getCloudDevices());
                            map.put("lastUseDate", lastUseDate);
                        }
                        // The remaining values are gathered outside the lock, so a parse running
                        // at this point can change placeName or createDate first.
                        map.put("groupsArray", RoomManage.getInstance().getCloudRoom());
                        map.put("placeName", getPlaceName());
                        map.put("createDate", getCreateDate());
                        map.put("sceneArray", SceneManage.getInstance().getCloudScene());
                        map.put("adminBean", AdminBean.getAdminBean());
                        map.put("deviceIdRecord", SharedPreferencesUtil.queryIntValue("DEVICE_ID_RECORD"));
                        map.put("maxGroupAddress", SharedPreferencesUtil.queryIntValue("GROUP_ID_RECORD"));
                        Log.e("weiweiwei"," map = " + map);
                        Log.e("weizhongbin","22map = " + new Gson().toJson(map));
                        // Set by the subscribed-device parse for owned homes. When it is empty
                        // nothing is sent, although the new time has already been stored locally.
                        final String deviceId = SharedPreferencesUtil.queryValue(Constant.DEVICE_ID);
                        Log.e("--->>>---", "--->>>--lastUseDate-" + lastUseDate);

                        if (!TextUtils.isEmpty(deviceId)) {
                            // The request is started on the thread the Handler belongs to, not on
                            // this worker thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HttpAgent.Instance().setDeviceProperty(deviceId, map, new HttpAgent.ResultCallback<String>() {
                                        @Override
                                        public void onSuccess(int statusCode, String response) {
                                            // A successful response is not inspected.
                                            System.out.println();
                                        }

                                        @Override
                                        public void onError(Header[] headers, HttpAgent.Error error) {
                                            if (null == error) {
                                                return;
                                            }
                                            // Error code 4031003 asks the user to log in again.
                                            // Other errors and a null error are ignored.
                                            if (error.getCode() == 4031003) {
                                                BaseApplication.getApp().showNeedLoginDialog();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }
}
