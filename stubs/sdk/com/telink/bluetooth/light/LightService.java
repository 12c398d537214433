// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.LightService: the Android service through
// which the app drives the mesh. Its LightAdapter talks to the in-memory StandInMesh instead of Bluetooth.
package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telink.TelinkApplication;
import com.telink.bluetooth.event.NotificationEvent;

/**
 * Events, delivered on the main thread to TelinkApplication's listeners. Every type is PREFIX + its name:
 * <ul>
 * <li>EVENT_SERVICE_CONNECTED, EVENT_SERVICE_DISCONNECTED (ServiceEvent): the service was bound / lost.</li>
 * <li>EVENT_STATUS_CHANGED (DeviceEvent): DeviceInfo.status 3 logged in (meshAddress = the light connected to
 * directly), 0 no login within the timeout, 4 logged out, 10 mesh update done (meshAddress, productUUID, macAddress,
 * firmwareRevision), 12 mesh update failed (macAddress), 62 firmware id read (macAddress, firmwareID).</li>
 * <li>EVENT_LE_SCAN (LeScanEvent): a factory-fresh node found; EVENT_LE_SCAN_TIMEOUT: the scan ended.</li>
 * <li>EVENT_UPDATE_COMPLETED (MeshEvent): updateMesh went through its list; EVENT_OFFLINE (MeshEvent): the mesh
 * could not be reached.</li>
 * <li>EVENT_ONLINE_STATUS, EVENT_GET_GROUP, EVENT_GET_SCENE, EVENT_GET_ALARM (NotificationEvent): notifications from
 * the lights; NotificationInfo.src is the sender's mesh address. params: ONLINE_STATUS see NotificationEvent.parse();
 * GET_GROUP a (low, high) byte pair per group held, (0xFF, 0xFF) for none; GET_SCENE scene id (0: none), brightness,
 * temperature, R, G, B; GET_ALARM type, alarm id (0: none), enabled, minute, hour, day, weekdays, month, scene id.</li>
 * <li>Firmware update, started with startOta(meshAddress, firmware): EVENT_OTA_PROGRESS (DeviceEvent,
 * DeviceInfo.progress in percent as each tenth of the image is sent, up to 100), then EVENT_OTA_COMPLETED
 * (DeviceEvent, DeviceInfo.firmwareRevision = the light's new revision, read from the image as the app reads it:
 * bytes 2..4 reversed, e.g. "V2.1") or EVENT_OTA_FAILED (DeviceEvent, DeviceInfo.meshAddress only).</li>
 * </ul>
 */
public class LightService extends Service {

    public static final String PREFIX = Parameters.PREFIX;
    public static final String EVENT_SERVICE_CONNECTED = PREFIX + "EVENT_SERVICE_CONNECTED";
    public static final String EVENT_SERVICE_DISCONNECTED = PREFIX + "EVENT_SERVICE_DISCONNECTED";
    public static final String EVENT_STATUS_CHANGED = PREFIX + "EVENT_STATUS_CHANGED";
    public static final String EVENT_LE_SCAN = PREFIX + "EVENT_LE_SCAN";
    public static final String EVENT_LE_SCAN_TIMEOUT = PREFIX + "EVENT_LE_SCAN_TIMEOUT";
    public static final String EVENT_UPDATE_COMPLETED = PREFIX + "EVENT_UPDATE_COMPLETED";
    public static final String EVENT_OFFLINE = PREFIX + "EVENT_OFFLINE";
    public static final String EVENT_ONLINE_STATUS = PREFIX + "EVENT_ONLINE_STATUS";
    public static final String EVENT_GET_GROUP = PREFIX + "EVENT_GET_GROUP";
    public static final String EVENT_GET_SCENE = PREFIX + "EVENT_GET_SCENE";
    public static final String EVENT_GET_ALARM = PREFIX + "EVENT_GET_ALARM";
    public static final String EVENT_OTA_PROGRESS = PREFIX + "EVENT_OTA_PROGRESS";
    public static final String EVENT_OTA_COMPLETED = PREFIX + "EVENT_OTA_COMPLETED";
    public static final String EVENT_OTA_FAILED = PREFIX + "EVENT_OTA_FAILED";

    /** Opcodes of the notifications the lights send. */
    public static final int NOTIFY_ONLINE_STATUS = 0xDC, NOTIFY_GROUP = 0xD4, NOTIFY_SCENE = 0xC1, NOTIFY_ALARM = 0xE7;

    protected IBinder mBinder;
    protected LightAdapter mAdapter;

    /**
     * Creates the service the way the framework does (instance, base context, onCreate), for a bind that was answered
     * without creating it.
     */
    public static LightService create(Context base, Class<? extends LightService> serviceClass) {
        try {
            LightService service = serviceClass.newInstance();
            service.attachBaseContext(base);
            service.onCreate();
            return service;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** A notification from the mesh, raised as the event of its opcode. */
    public void onNotify(LightPeripheral peripheral, int meshAddress, int opcode, int vendorId, byte[] params) {
        String type = opcode == NOTIFY_ONLINE_STATUS ? EVENT_ONLINE_STATUS : opcode == NOTIFY_GROUP ? EVENT_GET_GROUP
                : opcode == NOTIFY_SCENE ? EVENT_GET_SCENE : opcode == NOTIFY_ALARM ? EVENT_GET_ALARM : null;
        if (type != null) {
            TelinkApplication.getInstance().dispatchEvent(
                    new NotificationEvent(type, new NotificationInfo(opcode, meshAddress, params)));
        }
    }

    /** Sends a command to a light (1..0xFF), a group (0x8000 and up) or all (0xFFFF); false when not connected. */
    public boolean sendCommandNoResponse(byte opcode, int address, byte[] params) {
        return mAdapter.sendCommand(opcode, address, params);
    }

    public void idleMode(boolean disconnect) {
        mAdapter.idleMode(disconnect);
    }

    /** LightAdapter.MODE_*: 8 while in auto-connect mode. */
    public int getMode() {
        return mAdapter.getMode();
    }

    public void autoConnect(LeAutoConnectParameters params) {
        mAdapter.autoConnect(params);
    }

    public void startScan(LeScanParameters params) {
        mAdapter.startScan(params);
    }

    public void updateMesh(LeUpdateParameters params) {
        mAdapter.updateMesh(params);
    }

    public void autoRefreshNotify(boolean enable, LeRefreshNotifyParameters params) {
        mAdapter.autoRefreshNotify(enable, params);
    }

    public void enableNotification() {
        mAdapter.enableNotification();
    }

    /** params: 0x01, then the mesh addresses of the lights to report (none: all). */
    public void updateNotification(byte[] params) {
        mAdapter.updateNotification(params);
    }

    /** Sends a firmware image to one light of the mesh; see the OTA events above. */
    public void startOta(int meshAddress, byte[] firmware) {
        mAdapter.startOta(meshAddress, firmware);
    }
}
