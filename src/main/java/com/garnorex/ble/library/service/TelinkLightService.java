/*
 * Runs the Telink light service as an Android service. onCreate records the instance in a static
 * field and starts a LightAdapter, and onBind makes sure a LocalBinder exists before deferring to
 * the base class. Three private helpers decode byte payloads for a mesh address into scene
 * settings, timer alarms and room membership. They write the results into the SceneManage,
 * DeviceMange and RoomManage singletons.
 */
package com.garnorex.ble.library.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garnorex.ble.library.bean.AlarmEntity;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.telink.bluetooth.light.LightAdapter;
import com.telink.bluetooth.light.LightPeripheral;
import com.telink.bluetooth.light.LightService;

import java.util.ArrayList;
import java.util.List;

/**
 * bluetooth service, provide bluetooth connect, scan, disconnect
 */
public class TelinkLightService extends LightService {
    /**
     * Set in onCreate, so Instance() returns null until the service has been created.
     */
    private static TelinkLightService mThis = null;

    public static TelinkLightService Instance() {
        return mThis;
    }

	@Override
	public IBinder onBind(Intent intent) {
		// mBinder is inherited and is created once, then reused; the base class's onBind result is
		// returned.
		if (mBinder == null) {
			mBinder = new LocalBinder();
		}
		return super.onBind(intent);
	}

    @Override
    public void onNotify(LightPeripheral device, int meshAddr, int cmd, int vendorId, byte[] data) {
        super.onNotify(device, meshAddr, cmd, vendorId, data);
    }

    /**
     * Expects at least six bytes: scene id, brightness, temperature, then red, green and blue. Ids
     * below 1 are ignored. Because bytes are signed, an id byte above 127 reads as negative and is
     * skipped too.
     */
    private void setScene(int meshAddr, byte[] data) {
        int pos = 0;
        int sceneId = data[pos++];
        if (sceneId >= 1) {
            Scene scene = SceneManage.getInstance().getSceneById(sceneId);
            if (scene == null) {
                // An unknown scene id creates a new scene, which the add call below stores.
                scene = new Scene(sceneId);
            }

            SceneDevice sceneDevice = scene.isHadSceneDevice(meshAddr);
            if (sceneDevice == null) {
                sceneDevice = new SceneDevice();
                sceneDevice.setDeviceMeshId(meshAddr);
                sceneDevice.setBrightness(data[pos++]);
                sceneDevice.setTemp(data[pos++]);
                sceneDevice.setColor(XlinkUtils.bytesToInt(new byte[]{0, data[pos++], data[pos++], data[pos++]}));
                scene.addSceneDevice(sceneDevice);
            } else {
                sceneDevice.setBrightness(data[pos++]);
                sceneDevice.setTemp(data[pos++]);
                sceneDevice.setColor(XlinkUtils.bytesToInt(new byte[]{0, data[pos++], data[pos++], data[pos++]}));
            }


            // Passing false saves locally without uploading the place.
            SceneManage.getInstance().add(scene, false);//设置设备情景

        }
    }

    /**
     * Finds the device by the low byte of the mesh address. The payload holds, in order: command,
     * alarm id, timer, work days, hour, minute, scene id and on/off type. Only scene alarms with a
     * non-zero id are kept; each is stored on the device under its scene id, and the device is
     * then saved.
     */
    private void parseTimer(int meshAddr, byte[] data) {
        Device device = DeviceMange.getInstance().getDeviceByMesh(meshAddr & 0xff);
        int pos = 0;
        if (device != null) {
            AlarmEntity alarm = new AlarmEntity();
            int cmd = data[pos++];
            int id = data[pos++];
            int timer = data[pos++] & 0xFF;
            alarm.alarmId = id;
            alarm.workTime = data[pos++];
            alarm.workHour = data[pos++];
            alarm.workMinute = data[pos++];
            alarm.meshId = meshAddr;
            int sceneId = data[pos++];
            alarm.sceneId = sceneId;
            byte onOffType = data[pos++];
            if (sceneId != 0) {//场景
                if (id != 0) {
                    device.putAlarm(sceneId, alarm);
                    DeviceMange.getInstance().saveDevices(device);
                    Scene scene = SceneManage.getInstance().getSceneById(sceneId);
                    if (scene != null) {
                        // The scene's schedule changes in memory only; it reaches storage with the
                        // next SceneManage save.
                        scene.setHour(alarm.workHour);
                        scene.setWorkDay(alarm.workTime);
                        scene.setMinute(alarm.workMinute);
                        scene.setIsTimerScene(true);
                    }
                }
            }
        }
    }

    /**
     * Reads a little-endian group id from the first two bytes and, if a room has that id, adds the
     * device to that room. A 0xFF byte in either position means there is no group, and the method
     * returns early.
     */
    private void parseGroupId(int meshAddr, byte[] data) {
        Device device = DeviceMange.getInstance().getDeviceByMesh(meshAddr);
        int pos = 0;
        if (device != null) {
            byte b1 = data[pos++];
            byte b2 = data[pos++];
            if ((b1 == -1) || (b2 == -1)) {
                return;
            }
            // Little-endian 16-bit id. The final mask removes sign extension from b2, and b1 is
            // masked to its byte before the OR.
            int groupId = (b2 << 8 | b1 & 0xFF) & 0xFFFF;
            device.setGroupId(groupId);
            for (int j = 0; j < RoomManage.getInstance().get().size(); j++) {
                if (groupId == RoomManage.getInstance().get().get(j).roomId) {
                    List<Device> deviceList = RoomManage.getInstance().get().get(j).getDeviceList();
                    if (deviceList != null) {
                        // getDeviceList returns a copy, so the device goes into the room's own ids.
                        if (!deviceList.contains(device)) {
                            RoomManage.getInstance().get().get(j).deviceListId.add(device.getMeshAddress());
                        }

                    } else {
                        // A room without a device list gets a new list holding only this device.
                        deviceList = new ArrayList<>();
                        deviceList.add(device);
                        RoomManage.getInstance().get().get(j).setDeviceList(deviceList);
                    }
                    // The scan stops at the first room whose id matches.
                    break;
                }
            }

        }
    }
    @Override
	public void onCreate() {
		super.onCreate();
        mThis = this;
		// The adapter is created here only when mAdapter is still null; it is started either way.
		if (mAdapter == null)
			mAdapter = new LightAdapter();
		this.mAdapter.start(this);
	}


    /**
     * Gives clients bound in the same process direct access to the service object.
     */
    public class LocalBinder extends Binder {
        public TelinkLightService getService() {
            return TelinkLightService.this;
        }
    }

}
