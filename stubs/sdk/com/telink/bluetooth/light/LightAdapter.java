// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.LightAdapter: the light service's radio
// session (idle, scan, mesh update, auto-connect, notifications, firmware update), run against the in-memory
// StandInMesh instead of Bluetooth. It raises its results as events through TelinkApplication. Once notifications are
// enabled, the lights a command changes, and those that leave or enter range, report their online status by themselves.
package com.telink.bluetooth.light;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.TelinkApplication;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.util.Event;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightAdapter {

    public static final int MODE_IDLE = 1, MODE_SCAN_MESH = 2, MODE_UPDATE_MESH = 4, MODE_AUTO_CONNECT_MESH = 8;
    /** How often the connected light notices a light of the mesh leaving or entering range. */
    private static final long RANGE_CHECK_MILLIS = 1000;
    public static final int STATUS_NOT_CONNECTED = 0, STATUS_LOGIN = 3, STATUS_LOGOUT = 4,
            STATUS_UPDATE_MESH_COMPLETED = 10, STATUS_UPDATE_MESH_FAILURE = 12, STATUS_GET_FIRMWARE_COMPLETED = 62;

    /** Timed work of the current mode (scan timeout, login retries); dropped when the mode changes. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Pending automatic status refreshes. */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private LightService service;
    private int mode = MODE_IDLE;
    private String meshName;
    private String password;
    private boolean autoNotify;
    private long retryMillis;
    /** The light the phone is connected to, null when there is no connection. */
    private LightPeripheral peripheral;
    private boolean notifyEnabled;
    /** The node a single-mode scan reported last: while it stays factory-fresh, the next scan hears the one after it. */
    private String lastScanned;
    /** In range or not, as last checked, of the mesh's lights during the session. */
    private final Map<StandInMesh.Node, Boolean> rangeSeen = new HashMap<>();

    private final Runnable loginRetry = new Runnable() {
        @Override
        public void run() {
            synchronized (LightAdapter.this) {
                if (!login()) {
                    dispatch(new DeviceEvent(LightService.EVENT_STATUS_CHANGED, new DeviceInfo()));
                    dispatch(new MeshEvent(LightService.EVENT_OFFLINE));
                    handler.postDelayed(this, retryMillis);
                }
            }
        }
    };

    /** Reports the lights of the mesh that left or entered range since the last check. */
    private final Runnable rangeCheck = new Runnable() {
        @Override
        public void run() {
            synchronized (LightAdapter.this) {
                if (peripheral == null) {
                    return;
                }
                ByteArrayOutputStream moved = new ByteArrayOutputStream();
                for (StandInMesh.Node node : StandInMesh.nodes()) {
                    Boolean seen = node.isIn(meshName, password) ? rangeSeen.put(node, node.inRange) : null;
                    if (seen != null && seen != node.inRange) {
                        moved.write(node.address);
                    }
                }
                if (moved.size() > 0) {
                    reportStatus(moved.toByteArray());
                }
                handler.postDelayed(this, RANGE_CHECK_MILLIS);
            }
        }
    };

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            reportStatus(null);
        }
    };

    public void start(Context context) {
        service = (LightService) context;
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized void idleMode(boolean disconnect) {
        handler.removeCallbacksAndMessages(null);
        if (disconnect) {
            disconnect();
        }
        mode = MODE_IDLE;
    }

    /** Leaves the current mode (and its connection) for another. */
    private void enter(int newMode) {
        idleMode(true);
        mode = newMode;
    }

    /** Ends the connection; a login of auto-connect mode is reported as logged out. */
    private void disconnect() {
        refreshHandler.removeCallbacksAndMessages(null);
        if (peripheral != null && mode == MODE_AUTO_CONNECT_MESH) {
            DeviceInfo info = peripheral.node.info(STATUS_LOGOUT);
            info.meshAddress = peripheral.meshAddress;
            dispatch(new DeviceEvent(LightService.EVENT_STATUS_CHANGED, info));
        }
        peripheral = null;
        notifyEnabled = false;
    }

    private void dispatch(Event<String> event) {
        TelinkApplication.getInstance().dispatchEvent(event);
    }

    /**
     * Logs in to the mesh through the first light of it in range, or tries again every timeout
     * (PARAM_TIMEOUT_SECONDS, 10 when unset), reporting status 0 and EVENT_OFFLINE each time it fails.
     */
    public synchronized void autoConnect(LeAutoConnectParameters params) {
        enter(MODE_AUTO_CONNECT_MESH);
        meshName = (String) params.get("PARAM_MESH_NAME");
        password = (String) params.get("PARAM_PASSWORD");
        autoNotify = Boolean.TRUE.equals(params.get("PARAM_AUTO_ENABLE_NOTIFICATION"));
        retryMillis = params.getInt("PARAM_TIMEOUT_SECONDS", 10) * 1000L;
        if (!login()) {
            handler.postDelayed(loginRetry, retryMillis);
        }
    }

    private boolean login() {
        StandInMesh.Node node = StandInMesh.connect(meshName, password);
        if (node != null) {
            peripheral = new LightPeripheral(node);
            notifyEnabled = autoNotify;
            rangeSeen.clear();
            handler.removeCallbacks(rangeCheck);
            handler.post(rangeCheck);
            dispatch(new DeviceEvent(LightService.EVENT_STATUS_CHANGED, node.info(STATUS_LOGIN)));
        }
        return node != null;
    }

    /** Reports factory-fresh nodes in range (one a scan in single mode, in turn), else a timeout after the scan time. */
    public synchronized void startScan(LeScanParameters params) {
        enter(MODE_SCAN_MESH);
        boolean single = Boolean.TRUE.equals(params.get("PARAM_SCAN_SINGLE"));
        List<StandInMesh.Node> fresh = StandInMesh.factoryNodes();
        if (single && !fresh.isEmpty()) {
            int next = 0;
            for (int i = 0; i < fresh.size(); i++) {
                if (fresh.get(i).mac.equals(lastScanned)) {
                    next = (i + 1) % fresh.size();
                }
            }
            lastScanned = fresh.get(next).mac;
            dispatch(new LeScanEvent(LightService.EVENT_LE_SCAN, fresh.get(next).info(STATUS_NOT_CONNECTED)));
            return;
        }
        for (StandInMesh.Node node : fresh) {
            dispatch(new LeScanEvent(LightService.EVENT_LE_SCAN, node.info(STATUS_NOT_CONNECTED)));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatch(new LeScanEvent(LightService.EVENT_LE_SCAN_TIMEOUT, null));
            }
        }, params.getInt("PARAM_TIMEOUT_SECONDS", 15) * 1000L);
    }

    /**
     * Moves each listed node into the new mesh at its DeviceInfo.meshAddress (status 10 and 62, or 12). The phone
     * stays connected to the last node updated, in the new mesh, so commands reach it.
     */
    public synchronized void updateMesh(LeUpdateParameters params) {
        enter(MODE_UPDATE_MESH);
        String newName = (String) params.get("PARAM_NEW_MESH_NAME");
        String newPassword = (String) params.get("PARAM_NEW_PASSWORD");
        for (DeviceInfo device : (DeviceInfo[]) params.get("PARAM_DEVICE_LIST")) {
            StandInMesh.Node node = StandInMesh.update(device.macAddress, (String) params.get("PARAM_MESH_NAME"),
                    (String) params.get("PARAM_PASSWORD"), newName, newPassword, device.meshAddress);
            if (node == null) {
                DeviceInfo failed = new DeviceInfo();
                failed.status = STATUS_UPDATE_MESH_FAILURE;
                failed.macAddress = device.macAddress;
                failed.meshAddress = device.meshAddress;
                dispatch(new DeviceEvent(LightService.EVENT_STATUS_CHANGED, failed));
            } else {
                meshName = newName;
                password = newPassword;
                peripheral = new LightPeripheral(node);
                dispatch(new DeviceEvent(LightService.EVENT_STATUS_CHANGED, node.info(STATUS_UPDATE_MESH_COMPLETED)));
                dispatch(new DeviceEvent(LightService.EVENT_STATUS_CHANGED, node.info(STATUS_GET_FIRMWARE_COMPLETED)));
            }
        }
        dispatch(new MeshEvent(LightService.EVENT_UPDATE_COMPLETED));
    }

    /**
     * Delivers the command to the addressed nodes of the connected mesh and raises their replies, then the online
     * status of those whose state it changed. When the light connected to leaves the mesh (kicked out), auto-connect
     * mode logs in again through another.
     */
    public synchronized boolean sendCommand(byte opcode, int address, byte[] params) {
        if (peripheral == null) {
            return false;
        }
        ByteArrayOutputStream changed = new ByteArrayOutputStream();
        for (StandInMesh.Node node : StandInMesh.reached(meshName, password, address)) {
            List<Object> before = state(node);
            NotificationInfo reply = node.apply(opcode & 0xFF, params);
            if (reply != null) {
                service.onNotify(peripheral, reply.src, reply.opcode, 0, reply.params);
            }
            if (!before.equals(state(node))) {
                changed.write(node.address);
            }
        }
        if (changed.size() > 0) {
            reportStatus(changed.toByteArray());
        }
        if (!peripheral.node.isIn(meshName, password)) {
            disconnect();
            if (mode == MODE_AUTO_CONNECT_MESH && !login()) {
                handler.postDelayed(loginRetry, retryMillis);
            }
        }
        return true;
    }

    /** What a light reports of itself when it changes: on/off, brightness, temperature and colour. */
    private static List<Object> state(StandInMesh.Node node) {
        return Arrays.<Object>asList(node.on, node.brightness, node.temperature, node.color);
    }

    public synchronized void enableNotification() {
        if (peripheral != null) {
            notifyEnabled = true;
            reportStatus(null);
        }
    }

    /** Refreshes the status report params' repeat count times, one interval apart, the first at once. */
    public synchronized void autoRefreshNotify(boolean enable, LeRefreshNotifyParameters params) {
        refreshHandler.removeCallbacksAndMessages(null);
        if (enable) {
            int interval = params.getInt("PARAM_REFRESH_INTERVAL", 1000);
            for (int i = 0; i < params.getInt("PARAM_REFRESH_REPEAT_COUNT", 1); i++) {
                refreshHandler.postDelayed(refresh, (long) i * interval);
            }
        }
    }

    public synchronized void updateNotification(byte[] params) {
        reportStatus(params.length > 1 ? Arrays.copyOfRange(params, 1, params.length) : null);
    }

    /** An online-status notification about the mesh's lights (only those whose addresses are listed, if any). */
    private synchronized void reportStatus(byte[] addresses) {
        if (peripheral != null && notifyEnabled) {
            service.onNotify(peripheral, peripheral.node.address, LightService.NOTIFY_ONLINE_STATUS, 0,
                    StandInMesh.onlineStatus(meshName, password, addresses));
        }
    }

    /**
     * Sends the image, in 16-byte packets, to the light at meshAddress of the connected mesh, which then runs the
     * revision the image carries.
     */
    public synchronized void startOta(int meshAddress, byte[] firmware) {
        List<StandInMesh.Node> target =
                peripheral == null ? null : StandInMesh.reached(meshName, password, meshAddress);
        if (target == null || target.isEmpty() || firmware.length < 5) {
            DeviceInfo failed = new DeviceInfo();
            failed.meshAddress = meshAddress;
            dispatch(new DeviceEvent(LightService.EVENT_OTA_FAILED, failed));
            return;
        }
        StandInMesh.Node node = target.get(0);
        int packets = (firmware.length + 15) / 16;
        for (int sent = 1, reported = 0; sent <= packets; sent++) {
            if (sent * 10 / packets > reported) {
                reported = sent * 10 / packets;
                DeviceInfo progress = node.info(STATUS_NOT_CONNECTED);
                progress.progress = reported * 10;
                dispatch(new DeviceEvent(LightService.EVENT_OTA_PROGRESS, progress));
            }
        }
        node.firmwareRevision = "V" + new StringBuilder(new String(firmware, 2, 3)).reverse();
        dispatch(new DeviceEvent(LightService.EVENT_OTA_COMPLETED, node.info(STATUS_NOT_CONNECTED)));
    }
}
