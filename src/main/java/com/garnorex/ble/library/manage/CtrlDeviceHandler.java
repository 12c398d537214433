/*
 * Builds byte payloads for light, group, scene, alarm, clock and music commands and hands each to
 * TelinkLightService.Instance().sendCommandNoResponse, addressed by a mesh address or a group id.
 * All methods are static and share one Handler. It spaces out per-device scene sends and, after a
 * toggle, schedules a status refresh keyed by the device's mesh address. The alarm, group and room
 * methods also update local state through DeviceMange and RoomManage after sending, while the
 * light, scene and music methods only send. Group ids, and the ids sent by assignGroupIdToRemote,
 * go out as two bytes, low byte first.
 */
package com.garnorex.ble.library.manage;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.AlarmEntity;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.service.TelinkLightService;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LeRefreshNotifyParameters;
import com.telink.bluetooth.light.Parameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * CtrlDeviceHandler.java
 * 控制设备的封装类
 */
public class CtrlDeviceHandler {

    /**
     * Opcode bytes passed as the first argument of sendCommandNoResponse. switchLight serves
     * single lights and groups alike, temp_color carries both the temperature and the RGB
     * payloads, and alarm_edit carries add, delete, modify, enable and disable, which the first
     * payload byte tells apart.
     */
    public static final byte switchLight = (byte) 0xD0;
    public static final byte brightness = (byte) 0xD2;
    public static final byte temp_color = (byte) 0xE2;
    public static final byte kick_out_mesh = (byte) 0xE3;
    public static final byte alarm_edit = (byte) 0xE5;
    public static final byte time_set = (byte) 0xE4;

    public static final int Delay_Time = 1000;

    /**
     * Message what values are mesh addresses queued by switchLight; the same Handler also runs the
     * Runnables posted by addScene and by the list form of deleteScene.
     */
    public static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The int what is boxed into the varargs array, so the payload built is [0x01, low
            // byte of the mesh address].
            updateLightNotify(msg.what);
        }
    };

/**
 * Toggles one light from its last known status and schedules a refresh three seconds later, so the
 * shown status can catch up with the command.
 */
public static void switchLight(Device device) {

    // Remote-control types are skipped entirely, with neither a command nor a refresh.
    if (device.getDeviceType() != ConstantDeviceType.Remote_control &&
            device.getDeviceType() != ConstantDeviceType.Remote_control2) {
        // An OFFLINE device gets nothing; any status other than OFF or ON sends no command but
        // still reaches the refresh scheduling below.
        if(device.getConnectionStatus() != ConnectionStatus.OFFLINE) {
            if (device.getConnectionStatus() == ConnectionStatus.OFF) {
                openLight(device);
            } else if(device.getConnectionStatus() == ConnectionStatus.ON) {
                closeLight(device);
            }
            // Removing the pending message first makes quick repeated taps collapse into one
            // refresh: taps at 0 s and 2 s give a single refresh at 5 s.
            handler.removeMessages(device.getMeshAddress());
            handler.sendEmptyMessageDelayed(device.getMeshAddress(), 3*1000);
        }
    }
}

/**
 * Payload 0x01 switches on; closeLight sends the same opcode with 0x00.
 */
public static void openLight(Device device) {
    byte[] params = new byte[]{(byte) 0x01};
    TelinkLightService.Instance().sendCommandNoResponse(switchLight, device.getMeshAddress(), params);
}

public static void closeLight(Device device) {
    byte[] params = new byte[]{(byte) 0x00};
    Log.e("mesh", "准备下发关灯指令" + device.getMeshAddress());
    TelinkLightService.Instance().sendCommandNoResponse(switchLight, device.getMeshAddress(), params);
    Log.e("mesh", "下发了关灯指令" + device.getMeshAddress());
}

/**
 * The int is narrowed to its low 8 bits, so 0..255 pass unchanged while 300 becomes 44; values
 * above 127 become negative Java bytes but keep the same bits on the wire.
 */
public static void changeBrightness(Device device, int brightness) {
    byte[] params = new byte[]{
            (byte) brightness
    };
    TelinkLightService.Instance().sendCommandNoResponse(CtrlDeviceHandler.brightness, device.getMeshAddress(), params);
}

/**
 * Same payload as the Device form, but the caller gives the destination address directly, so a
 * group id works too.
 */
public static void changeBrightness(int deviceId, int brightness) {
    byte[] params = new byte[]{
            (byte) brightness
    };
    TelinkLightService.Instance().sendCommandNoResponse(CtrlDeviceHandler.brightness, deviceId, params);
}

/**
 * Payload [0x05, temp] under temp_color; the leading 0x05 separates it from the [0x04, r, g, b]
 * colour payload sent with the same opcode.
 */
public static void changeTempLight(Device device, int temp) {
    byte[] params = new byte[]{
            (byte) 0x05,
            (byte) temp
    };
    TelinkLightService.Instance().sendCommandNoResponse(CtrlDeviceHandler.temp_color, device.getMeshAddress(), params);
}

public static void changeTempLight(int deviceId, int temp) {
    byte[] params = new byte[]{
            (byte) 0x05,
            (byte) temp
    };
    TelinkLightService.Instance().sendCommandNoResponse(CtrlDeviceHandler.temp_color, deviceId, params);
}

/**
 * For color 0xFF336699 the payload is [0x04, 0x33, 0x66, 0x99]; alpha is dropped.
 */
public static void changeLightColor(Device device, int color) {
    byte r = (byte) (Color.red(color) & 0xff);
    byte g = (byte) (Color.green(color) & 0xff);
    byte b = (byte) (Color.blue(color) & 0xff);
    byte[] params = new byte[]{
            (byte) 0x04,
            r,
            g,
            b
    };
    TelinkLightService.Instance().sendCommandNoResponse(CtrlDeviceHandler.temp_color, device.getMeshAddress(), params);
}

    /**
     * Each channel keeps only its low byte, so 256 sends 0 and 300 sends 44.
     */
    public static void changeLightColor(Device device, int red, int green, int blue) {
        byte r = (byte) (red & 0xff);
        byte g = (byte) (green & 0xff);
        byte b = (byte) (blue & 0xff);
        byte[] params = new byte[]{
                (byte) 0x04,
                r,
                g,
                b
        };
        TelinkLightService.Instance().sendCommandNoResponse(CtrlDeviceHandler.temp_color, device.getMeshAddress(), params);
    }


    /**
     * Same colour payload as the Device form, sent to a raw address.
     */
    public static void changeLightColor(int deviceId, int color) {
    byte r = (byte) (Color.red(color) & 0xff);
    byte g = (byte) (Color.green(color) & 0xff);
    byte b = (byte) (Color.blue(color) & 0xff);
    byte[] params = new byte[]{
            (byte) 0x04,
            r,
            g,
            b
    };
    TelinkLightService.Instance().sendCommandNoResponse(CtrlDeviceHandler.temp_color, deviceId, params);
}

/**
 * The opcode alone with an empty payload; the int form below sends the same command to a raw mesh
 * address.
 */
public static void kickOut(Device device) {
    byte[] params = new byte[]{};
    TelinkLightService.Instance().sendCommandNoResponse(kick_out_mesh, device.getMeshAddress(), params);
}

public static void kickOut(int meshAddress) {
    byte[] params = new byte[]{};
    TelinkLightService.Instance().sendCommandNoResponse(kick_out_mesh, meshAddress, params);
}

/**
 * Sends opcode 0xE6 with [0x10, alarmId]; nothing is read back here.
 */
public static void getAlarm(int deviceId, int alarmId) {
    byte[] params = new byte[]{
            (byte) 0x10,
            (byte) alarmId
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xE6, deviceId, params);
}

/**
 * Sends a 9-byte alarm_edit payload whose first byte 0x00 marks an add, then records the same
 * alarm locally on the device.
 */
public static void addAlarm(Scene scene, int alarmId, int deviceId) {

    byte[] params;
    // workDay 0 is a one-time alarm dated today (month, day); otherwise the month slot is 0x00 and
    // the workDay value takes the day slot.
    if (scene.getWorkDay() == 0) {
        // one-time alarm: fires on today's date
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March gives 2 and is sent as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Flag byte: enabling sets the 0x80 bit (0x82 = 0x80 | 0x02); the repeating form below
        // also carries 0x10 (0x92 = 0x80 | 0x12).
        params = new byte[]{
                (byte) 0x00,
                (byte) alarmId,
                scene.isEnable() ? (byte) 0x82 : (byte) 0x02,
                (byte) month,
                (byte) day,
                (byte) scene.getHour(),
                (byte) scene.getMinute(),
                (byte) 0x00,
                (byte) scene.getSceneId() //SceneId
        };
    } else {
        params = new byte[]{
                (byte) 0x00,
                (byte) alarmId,
                scene.isEnable() ? (byte) 0x92 : (byte) 0x12,
                (byte) 0x00,
                (byte) scene.getWorkDay(),
                (byte) scene.getHour(),
                (byte) scene.getMinute(),
                (byte) 0,
                (byte) scene.getSceneId() //SceneId
        };
    }
    Log.e("weichongbin10", "0xe5  addAlarm " + alarmId);
    // No reply is awaited, so the local record below is written whether or not the device applied
    // the alarm.
    TelinkLightService.Instance().sendCommandNoResponse(alarm_edit, deviceId, params);

    // The AlarmEntity mirrors the sent fields and is stored under the scene id, then persisted
    // through saveDevices.
    Device device = DeviceMange.getInstance().getDeviceByMesh(deviceId);
    AlarmEntity alarmEntity = new AlarmEntity();
    alarmEntity.alarmId = alarmId;
    alarmEntity.workTime = scene.getWorkDay();
    alarmEntity.workHour = scene.getHour();
    alarmEntity.workMinute = scene.getMinute();
    alarmEntity.sceneId = scene.getSceneId();
    alarmEntity.meshId = deviceId;
    device.putAlarm(scene.getSceneId(), alarmEntity);
    DeviceMange.getInstance().saveDevices(device);
}

/**
 * Payload starts with 0x01 and carries only alarmId; the scene is used solely as the key for
 * removing the local record.
 */
public static void deleteAlarm(Scene scene, int alarmId, int deviceId) {
    byte[] params = new byte[]{
            (byte) 0x01,
            (byte) alarmId,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00
    };
    Log.e("weichongbin7", "0xe5  deleteAlarm ");
    TelinkLightService.Instance().sendCommandNoResponse(alarm_edit, deviceId, params);
    Device device = DeviceMange.getInstance().getDeviceByMesh(deviceId);
    device.removeAlarm(scene.getSceneId());
    DeviceMange.getInstance().saveDevices(device);

}

/**
 * alarmId -1 returns before anything is sent. The AlarmEntity stored by addAlarm is left as it
 * was, because this method only sends.
 */
public static void modifyAlarm(Scene scene, SceneDevice sceneDevice, int alarmId) {
    if (alarmId == -1) return;
    byte[] params;
    Log.e("weichongbin7", "0xe5  modifyAlarm ");
    // a one-time alarm (no work day) fires on today's date, as addAlarm sets it
    boolean once = scene.getWorkDay() == 0;
    Calendar calendar = Calendar.getInstance();
    // Opcode byte 0x02, same layout as addAlarm: an enabled weekly alarm with workDay 5 gives flag
    // 0x92, then 0x00, then 5 in the month and day slots.
    params = new byte[]{
            (byte) 0x02,
            (byte) alarmId,
            scene.isEnable() ? (byte) (once ? 0x82 : 0x92) : (byte) (once ? 0x02 : 0x12),
            once ? (byte) (calendar.get(Calendar.MONTH) + 1) : (byte) 0x00,
            once ? (byte) calendar.get(Calendar.DAY_OF_MONTH) : (byte) scene.getWorkDay(),
            (byte) scene.getHour(),
            (byte) scene.getMinute(),
            (byte) 0,
            (byte) scene.getSceneId() //SceneId
    };

    // Addressed by the scene device's mesh id, not by a raw device id.
    TelinkLightService.Instance().sendCommandNoResponse(alarm_edit, sceneDevice.getDeviceMeshId(), params);
}

/**
 * Payload starts with 0x03, then alarmId and six zero bytes; disableAlarm is the same with 0x04.
 */
public static void enableAlarm(int alarmId, SceneDevice sceneDevice) {
    byte[] params = new byte[]{
            (byte) 0x03,
            (byte) alarmId,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00
    };
    TelinkLightService.Instance().sendCommandNoResponse(alarm_edit, sceneDevice.getDeviceMeshId(), params);
}

public static void disableAlarm(int alarmId, SceneDevice sceneDevice) {

    byte[] params = new byte[]{
            (byte) 0x04,
            (byte) alarmId,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00
    };
    TelinkLightService.Instance().sendCommandNoResponse(alarm_edit, sceneDevice.getDeviceMeshId(), params);
}

/**
 * Sends seven bytes: the year's two bytes in reverse of the order shortToByteArray returns them,
 * then month (1-based), day, hour (0–23), minute and second; 14:05:09 ends in 14, 5, 9.
 */
public static void timeSet(int meshId) {
    Calendar calendar = Calendar.getInstance();   //获取日历
    byte[] buffer = XlinkUtils.shortToByteArray((short) calendar.get(Calendar.YEAR));
    byte[] params = new byte[]{
            buffer[1],
            buffer[0],
            (byte) (calendar.get(Calendar.MONTH) + 1),  //月
            (byte) calendar.get(Calendar.DAY_OF_MONTH),
            (byte) calendar.get(Calendar.HOUR_OF_DAY),
            (byte) calendar.get(Calendar.MINUTE),
            (byte) calendar.get(Calendar.SECOND)
    };

    TelinkLightService.Instance().sendCommandNoResponse(time_set, meshId, params);
}

/**
 * Opcode 0xE8 to address 0 with an empty payload.
 */
public static void getTimeSet() {
     byte[] params = new byte[]{

    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xE8, 0, params);
}

public static void enableNotify(boolean isSetTime) {
    //先停止所有的自动推送设置
    TelinkLightService.Instance().autoRefreshNotify(false, null);
    if (isSetTime) {
        // The clock is set before notifications are enabled, sent to 65535, the same address
        // executeScene uses.
        timeSet(65535);
    }
    Log.e("mesh", "下发开启推送命令");
    TelinkLightService.Instance().enableNotification();
    Log.e("mesh", "推送命令发送完成");
    onlineStatus(4, 2000);
    Log.e("mesh", "onlineStatus完成");
}

/**
 * Starts auto refresh, repeating refreshRepeatCount times at intervalRefreshMillisecond intervals.
 */
public static void onlineStatus(int refreshRepeatCount, int intervalRefreshMillisecond) {
    LeRefreshNotifyParameters params = Parameters.createRefreshNotifyParameters();
    params.setRefreshRepeatCount(refreshRepeatCount);
    params.setRefreshInterval(intervalRefreshMillisecond);//推送间隔
    TelinkLightService.Instance().autoRefreshNotify(true, params);
}

/**
 * Stores the scene on each of its devices, one device per second, through the shared Handler.
 */
public static void addScene(Scene scene) {

    //设置场景参数，每个灯间隔一秒下发

    for (int i = 0; i < scene.getDeviceIdList().size(); i++) {
        final SceneDevice sceneDevice = scene.getDeviceIdList().get(i);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Colour, brightness and temperature are read when the Runnable runs, not when it
                // is posted, so changes made to sceneDevice during the delay are what get sent.
                byte r = (byte) (Color.red(sceneDevice.getColor()) & 0xff);
                byte g = (byte) (Color.green(sceneDevice.getColor()) & 0xff);
                byte b = (byte) (Color.blue(sceneDevice.getColor()) & 0xff);

                // Seven bytes under opcode 0xEE; the leading 0x01 marks an add, while deleteScene
                // sends 0x00 with the same opcode.
                byte[] params = new byte[]{
                        (byte) 0x01,
                        (byte) scene.getSceneId(),
                        (byte) sceneDevice.getBrightness(),
                        (byte) sceneDevice.getTemp(),
                        r,
                        g,
                        b
                };
                TelinkLightService.Instance().sendCommandNoResponse((byte) 0xEE, sceneDevice.getDeviceMeshId(), params);
            }
        }, i * 1000);
    }
}

/**
 * Sends at once, with an eighth byte holding isEnable narrowed to a byte.
 */
public static void addSceneOnLight(SceneDevice sceneDevice, int sceneId, int isEnable) {

    //设置场景参数
    byte r = (byte) (Color.red(sceneDevice.getColor()) & 0xff);
    byte g = (byte) (Color.green(sceneDevice.getColor()) & 0xff);
    byte b = (byte) (Color.blue(sceneDevice.getColor()) & 0xff);

    byte[] params = new byte[]{
            (byte) 0x01,
            (byte) sceneId,
            (byte) sceneDevice.getBrightness(),
            (byte) sceneDevice.getTemp(),
            r,
            g,
            b,
            (byte) isEnable
    };

    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xEE, sceneDevice.getDeviceMeshId(), params);
}

/**
 * Opcode 0xC0 with [0x10, sceneId], the same command querySceneOfDevice sends.
 */
public static void getSceneById(int deviceMeshId, int sceneId) {
    byte[] params = new byte[]{
            (byte) 0x10,
            (byte) sceneId,       //sceneId
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xC0, deviceMeshId, params);
}

/**
 * Does nothing unless DeviceMange reports a login; otherwise sends the one-byte scene id to
 * address 65535.
 */
public static void executeScene(Scene scene) {
    if (DeviceMange.getInstance().isLogin()) {
        byte[] params = new byte[]{
                (byte) scene.getSceneId()
        };
        TelinkLightService.Instance().sendCommandNoResponse((byte) 0xEF, 65535, params);
    }
}

/**
 * Sends the delete to every device inside the loop with no spacing, unlike the List form, which
 * spaces them one second apart.
 */
public static void deleteScene(Scene scene) {

    for (int i = 0; i < scene.getDeviceIdList().size(); i++) {

        SceneDevice sceneDevice = scene.getDeviceIdList().get(i);
        TelinkLightService.Instance().sendCommandNoResponse((byte) 0xEE, sceneDevice.getDeviceMeshId(), new byte[]{0x00, (byte) scene.getSceneId()});

    }
}

public static void deleteScene(final Scene scene, final SceneDevice sceneDevice) {

    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xEE, sceneDevice.getDeviceMeshId(), new byte[]{0x00, (byte) scene.getSceneId()});
}

public static void deleteScene(final Scene scene, final int deviceId) {

    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xEE, deviceId, new byte[]{0x00, (byte) scene.getSceneId()});
}

/**
 * Device i is deleted i * 1000 ms later through the shared Handler, matching the pacing of
 * addScene.
 */
public static void deleteScene(final Scene scene, final List<SceneDevice> sceneDevices) {
    for (int i = 0; i < sceneDevices.size(); i++) {
        final SceneDevice sceneDevice = sceneDevices.get(i);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteScene(scene, sceneDevice);
            }
        }, 1000 * i);
    }
}

/**
 * Opcode 0xEE with an empty payload, unlike the two-byte delete of one scene.
 */
public static void deleteAllSceneOfDevice(int deviceId) {
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xEE, deviceId, new byte[]{});
}

/**
 * Each id is sent low byte first: sceneId 0x0102 becomes 0x02, 0x01 and groupId 0x8001 becomes
 * 0x01, 0x80.
 */
public static void assignGroupIdToRemote(Device remote, int sceneId, int groupId1, int groupId2) {
    byte[] params = new byte[]{
            (byte) (sceneId & 0xff), (byte) ((sceneId >> 8) & 0xff), (byte) (groupId1 & 0xff), (byte) ((groupId1 >> 8) & 0xff), (byte) (groupId2 & 0xff), (byte) ((groupId2 >> 8) & 0xff)
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xF6, remote.getMeshAddress(), params);
}

public static void querySceneOfDevice(int deviceMeshId, int sceneId) {
    byte[] params = new byte[]{
            (byte) 0x10,
            (byte) sceneId       //sceneId
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xC0, deviceMeshId, params);
}

/**
 * Adds each mesh address in room.deviceListId to the room's group. The in-memory Device gets the
 * group id, but nothing is saved here, unlike addDevice2Room.
 */
public static void addGroup(Room room) {

    for (int i = 0; i < room.deviceListId.size(); i++) {
        int meshAddr = room.deviceListId.get(i);
        // Room id 0x8003 gives [0x01, 0x03, 0x80].
        byte[] params = new byte[]{
                (byte) 0x01, //0x01代表修改灯的分组信息
                (byte) (room.getRoomId() & 0xff),   //groupId的低字节
                (byte) ((room.getRoomId() >> 8) & 0xff)    //groupId的高字节
        };
        TelinkLightService.Instance().sendCommandNoResponse((byte) 0xD7, meshAddr, params);
        Device device = DeviceMange.getInstance().getDeviceByMesh(meshAddr);
        device.setGroupId(room.getRoomId());

    }
}

/**
 * Only sends the add-to-group payload; the device's stored groupId is not changed.
 */
public static void addGroup(final Device device, final int groupId) {

        byte[] params = new byte[]{
                (byte) 0x01, (byte) (groupId & 0xff), (byte) ((groupId >> 8) & 0xff)
        };
        TelinkLightService.Instance().sendCommandNoResponse((byte) 0xD7, device.getMeshAddress(), params);


}

/**
 * Sends the add-to-group payload to the remote, then passes the remote to addDevice without
 * changing its groupId field.
 */
public static void bindDeviceToRemote(final Device remote, final int groupId) {
    byte[] params = new byte[]{
            (byte) 0x01, (byte) (groupId & 0xff), (byte) ((groupId >> 8) & 0xff)
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xD7, remote.getMeshAddress(), params);
    DeviceMange.getInstance().addDevice(remote);

}

/**
 * First byte 0x00 removes the group; groupId is cleared in memory only and not saved.
 */
public static void deleteGroup(Device remote, Room room) {
    byte[] params = new byte[]{
            (byte) 0x00,
            (byte) (room.getRoomId() & 0xff),   //groupId的低字节
            (byte) ((room.getRoomId() >> 8) & 0xff)    //groupId的高字节
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xD7, remote.getMeshAddress(), params);
    remote.setGroupId(0);
}

/**
 * Only sends the removal; deleteGroupAndSave below also stores the remote.
 */
public static void deleteGroup(Device remote, int groupId) {
    byte[] params = new byte[]{
            (byte) 0x00, (byte) (groupId & 0xff), (byte) ((groupId >> 8) & 0xff)
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xD7, remote.getMeshAddress(), params);
}

public static void deleteGroupAndSave(Device remote, int groupId) {
    byte[] params = new byte[]{
            (byte) 0x00, (byte) (groupId & 0xff), (byte) ((groupId >> 8) & 0xff)
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xD7, remote.getMeshAddress(), params);
    DeviceMange.getInstance().addDevice(remote); ///addDevice的时候会重新更新本地数据库的device
    Log.e("deleteGroup", remote.getMeshAddress() + "发送了删除分组 " + groupId);
}

/**
 * Order inside run: send the removal, clear groupId, store the device, drop it from the room by
 * mesh address, then save the rooms.
 */
public static void removeDeviceFromRoom(final Room room, final Device device) {
    new Thread(new Runnable() {

        @Override
        public void run() {
            byte[] params = new byte[]{
                    (byte) 0x00,
                    (byte) (room.getRoomId() & 0xff),   //groupId的低字节
                    (byte) ((room.getRoomId() >> 8) & 0xff)    //groupId的高字节
            };
            TelinkLightService.Instance().sendCommandNoResponse((byte) 0xD7, device.getMeshAddress(), params);
            device.setGroupId(0);
            DeviceMange.getInstance().addDevice(device);
            room.removeDeviceById(device.getMeshAddress());
            RoomManage.getInstance().saveRooms();
        }
    }).run();
}

/**
 * Same removal by a bare group id; no room list is touched.
 */
public static void removeDeviceFromRoom(final int groupId, final Device device) {
    new Thread(new Runnable() {

        @Override
        public void run() {
            byte[] params = new byte[]{
                    (byte) 0x00, (byte) (groupId & 0xff), (byte) ((groupId >> 8) & 0xff)
            };
            TelinkLightService.Instance().sendCommandNoResponse((byte) 0xD7, device.getMeshAddress(), params);
            device.setGroupId(0);
            DeviceMange.getInstance().addDevice(device);
        }
    }).run();
}

/**
 * Sends the add, stores the device with its new groupId, then makes sure the room's list holds it
 * and saves the rooms.
 */
public static void addDevice2Room(Room room, Device device) {

    byte[] params = new byte[]{
            (byte) 0x01,   //0x01代表修改灯的分组信息
            (byte) (room.getRoomId() & 0xff),   //groupId的低字节
            (byte) ((room.getRoomId() >> 8) & 0xff)    //groupId的高字节
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xD7, device.getMeshAddress(), params);
    device.setGroupId(room.getRoomId());
    DeviceMange.getInstance().addDevice(device);
    ArrayList<Device> list = room.getDeviceList();
    // A null list is replaced by a new one; contains, as Device's equality decides, keeps the
    // device from being added twice.
    if (list != null) {
        if (!list.contains(device)) list.add(device);
    } else {
        list = new ArrayList<>();
        list.add(device);
    }
    room.setDeviceList(list);
    RoomManage.getInstance().saveRooms();
}

/**
 * Nothing is sent unless logged in; the group id is the destination for the same switchLight
 * opcode used on single lights.
 */
public static void groupOn(int groupId) {
    Log.e("groupOn", "---groupOn " + groupId);
    if (DeviceMange.getInstance().isLogin()) {
        byte[] params = new byte[]{
                (byte) 0x01
        };
        TelinkLightService.Instance().sendCommandNoResponse(switchLight, groupId, params);
        Log.e("groupOn", "--isLogin---groupOn");
    }
}

public static void groupOff(int groupId) {
    Log.e("groupOff", "---groupOff " + groupId);
    if (DeviceMange.getInstance().isLogin()) {
        byte[] params = new byte[]{
                (byte) 0x00
        };
        TelinkLightService.Instance().sendCommandNoResponse(switchLight, groupId, params);
        Log.e("groupOff", "--isLogin---groupOff");
    }
}

/**
 * Sends exactly what groupOn sends; only the log text differs, and remoteGroupOff likewise mirrors
 * groupOff.
 */
public static void remoteGroupOn(int groupId) {
    Log.e("groupOn", "---groupOn " + groupId);
    if (DeviceMange.getInstance().isLogin()) {
        byte[] params = new byte[]{
                (byte) 0x01
        };
        TelinkLightService.Instance().sendCommandNoResponse(switchLight, groupId, params);
        Log.e("groupOn", "--isLogin---groupOn " + groupId);
    }
}

public static void remoteGroupOff(int groupId) {
    Log.e("groupOff", "---groupOff " + groupId);
    if (DeviceMange.getInstance().isLogin()) {
        byte[] params = new byte[]{
                (byte) 0x00
        };
        TelinkLightService.Instance().sendCommandNoResponse(switchLight, groupId, params);
        Log.e("groupOff", "--isLogin---groupOff " + groupId);
    }
}

/**
 * Opcode 0xDD with an empty payload.
 */
public static void queryDeviceGroup(Device device) {
    byte[] params = new byte[]{
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0xDD, device.getMeshAddress(), params);
}


//开启音乐律动
public static void openMusicLight(Device device) {
    // Opcode 0x34: 0x01 here, 0x00 in closeMusicLight.
    byte[] params = new byte[]{
            (byte) 0x01
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0x34, device.getMeshAddress(), params);
}

public static void closeMusicLight(Device device) {
    byte[] params = new byte[]{
            (byte) 0x00
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0x34, device.getMeshAddress(), params);
}

//播放音乐
public static void playMusic(Device device) {
    byte[] params = new byte[]{
            (byte) 0x01
    };
    // Opcode 0x31 with 0x01 to play; pauseMusic sends 0x00. nextMusic and previousMusic share 0x33
    // with 0x01 and 0x00.
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0x31, device.getMeshAddress(), params);
}

//停止播放音乐
public static void pauseMusic(Device device) {
    byte[] params = new byte[]{
            (byte) 0x00
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0x31, device.getMeshAddress(), params);
}

//下一首
public static void nextMusic(Device device) {
    byte[] params = new byte[]{
            (byte) 0x01
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0x33, device.getMeshAddress(), params);
}

//上一首
public static void previousMusic(Device device) {
    byte[] params = new byte[]{
            (byte) 0x00
    };
    TelinkLightService.Instance().sendCommandNoResponse((byte) 0x33, device.getMeshAddress(), params);
}

/**
 * Builds the payload for updateNotification from zero or more mesh addresses.
 */
public static void updateLightNotify(Integer... selectedIndex) {
    byte[] params;
    // A null or empty argument sends only [0x01].
    if (selectedIndex == null || selectedIndex.length <= 0) {
        params = new byte[]{
                (byte) 0x01,
        };
    } else {
        // Each address keeps its low byte only: arguments 3 and 0x0105 give [0x01, 0x03, 0x05].
        params = new byte[selectedIndex.length + 1];
        params[0] = (byte) 0x01;
        int i = 1;
        for (int meshAddress : selectedIndex) {
            params[i++] = (byte) meshAddress;
        }
    }

    // Goes through updateNotification rather than sendCommandNoResponse.
    TelinkLightService.Instance().updateNotification(params);
}

}
