/*
 * Keeps the in-memory cache of known devices, keyed by MAC address in a static insertion-ordered
 * map, behind a lazily created singleton. Every mutating method sets isUpdateDevice, and
 * getDevices rebuilds the shared listDev snapshot from the map only when that flag is set; the
 * lookups by device id or session id scan that snapshot. checkKeepAlive and setAllDeviceSsid walk
 * the snapshot for LAN devices. They drive per-device heartbeats, stop the UDP keep-alive when no
 * LAN device remains, and reconnect each LAN device after DeviceAgent resets its SSID.
 */
package io.xlink.wifi.sdk.manage;

import io.xlink.wifi.sdk.DeviceAgent;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkUdpService;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class XDeviceManage {
    private static XDeviceManage instance;
    /**
     * Keyed by MAC address. A LinkedHashMap keeps insertion order, which getDevices copies into
     * the list.
     */
    public final static LinkedHashMap<String, XDevice> deviceMap = new LinkedHashMap<>();
    /**
     * Cached snapshot of deviceMap's values. getDevices returns this same list object, not a copy.
     */
    public final static ArrayList<XDevice> listDev = new ArrayList<>();
    public long time;
    /**
     * Dirty flag: true means listDev no longer matches deviceMap and must be rebuilt on the next
     * getDevices call.
     */
    private boolean isUpdateDevice = false;

    private XDeviceManage() {

    }


    public static XDeviceManage getInstance() {
        if (instance == null) {
            instance = new XDeviceManage();
        }
        return instance;
    }

    /**
     * 清除所有device缓存
     */
    public void removeAllDevice() {
        this.isUpdateDevice = true;
        deviceMap.clear();
    }

    public void setPipeCountAdd(String macAddress) {
        // The flag is set even though only a field of a cached device changes, so the next
        // getDevices rebuilds the list anyway.
        this.isUpdateDevice = true;
        XDevice device = deviceMap.get(macAddress);
        if (device != null) {
            // Unknown MAC addresses are ignored silently.
            device.timeoutCount++;
        }
    }

    public void setPipeCountZero(String macAddress) {
        this.isUpdateDevice = true;
        XDevice device = deviceMap.get(macAddress);
        if (device != null) {
            device.timeoutCount = 0;
        }
    }

    public boolean isErrorDeivce(XDevice device) {
        // A device counts as an error when it is null, has no address, or has a null or empty MAC;
        // the MAC matters because it is the map key.
        if (device == null || device.getAddress() == null || device.getMacAddress() == null || device.getMacAddress().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public void Log(String mesg) {
        MyLog.e("DeviceManage", mesg);
    }

    /**
     * 添加device到cache
     */
    public void addDevice(XDevice device) {
        this.isUpdateDevice = true;
        // Putting an existing MAC replaces the device but keeps its original position in the map's
        // order.
        deviceMap.put(device.getMacAddress(), device);
       }

    /**
     * 从cache获取device
     */
    public XDevice getDevice(String key) {
        return deviceMap.get(key);
    }

    public XDevice getDevice(int deviceId) {
        // Linear scan of the snapshot; the first device with a matching id wins, and null means no
        // match.
        for (XDevice device : getDevices()) {
            if (device.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    public XDevice inSessIdgetDevice(int sessId) {
        for (XDevice device : getDevices()) {
            if (device.getSessionId() == sessId) {
                return device;
            }
        }
        return null;
    }

    public synchronized ArrayList<XDevice> getDevices() {
        // Skips the rebuild when nothing has changed since the last call, so repeated reads cost
        // nothing.
        if (isUpdateDevice) {
            this.listDev.clear();
            synchronized (deviceMap) {
                Iterator<Map.Entry<String, XDevice>> iter = deviceMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, XDevice> entry = iter.next();
                    this.listDev.add(entry.getValue());
                }
            }

            this.isUpdateDevice = false;
        }
        return this.listDev;
    }

    public synchronized void updataDevice(XDevice device) {
        this.isUpdateDevice = true;
        // Removing before putting moves the device to the end of the insertion order; a bare put
        // would keep its old position.
        deviceMap.remove(device.getMacAddress());
        deviceMap.put(device.getMacAddress(), device);
     }

    /**
     * 移除device
     */
    public void removeDevice(String key) {
        this.isUpdateDevice = true;
        deviceMap.remove(key);
    }

    /**
     * 检查局域网device的心跳，没有局域网device时停止心跳
     */
    public void checkKeepAlive() {
        // Reads the map size directly, so an empty map stops keep-alive without building the
        // snapshot.
        if (deviceMap.size() == 0) {
            XlinkUdpService.getInstance().stopKeepAlive();
        } else {
            boolean isAvailableDevice = false;
            for (XDevice device : getDevices()) {
                if (device.isLAN()) {
                    isAvailableDevice = true;
                    // Each LAN device runs its own heartbeat check.
                    device.checkKeepAlive();
                }
            }
            // Devices remain but none is on the LAN, so the shared keep-alive is stopped as well.
            if (!isAvailableDevice){
                XlinkUdpService.getInstance().stopKeepAlive();
            }
        }
    }

    public void setAllDeviceSsid() {
        for (XDevice dev : getDevices()) {
            if (dev.isLAN()) {
                // The device returned by setSsid replaces the cached entry for its MAC before the
                // reconnect. updataDevice only sets the dirty flag and does not touch listDev.
                dev = DeviceAgent.getInstance().setSsid(dev, -1);
                updataDevice(dev);
                DeviceAgent.getInstance().reconnectDevice(dev);
            }
        }
    }
}
