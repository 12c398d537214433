/*
 * Scans for unprovisioned Bluetooth mesh devices through the Telink service, moves each accepted
 * one into the app's mesh under a new mesh address, and lists what was added. startScanDevice
 * registers for service events, starts a scan and arms a timeout message. Each scan hit reaches
 * onLeScan, which filters by search type and posts a mesh update, and each status event records
 * the device, retries, or stores a firmware id. A completed update re-arms the timeout and scans
 * again, so scanning goes on until no device completes within the window. The timeout then idles
 * the service, shows the list or an empty view and enables the button, which either finishes
 * adding or rescans.
 */
package com.garnorex.bluetooth.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.GroupNumb;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RemoteManage;
import com.garnorex.ble.library.service.TelinkLightService;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.ToastHelper;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.ScanDeviceListAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.adddevice.AddDeviceActivity;
import com.garnorex.bluetooth.ui.adddevice.ConnectDeviceActivity;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LeScanParameters;
import com.telink.bluetooth.light.LeUpdateParameters;
import com.telink.bluetooth.light.LightAdapter;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AddDeviceFragment extends BaseFragment implements View.OnClickListener,
        EventListener<String> {
    private final String TAG = "ScanDeviceFragment";
    private Button nextBtn;
    private View loading_small_img;
    private View scan_layout, scan_loading, list_layout, scan_none_layout;
    private ScanDeviceListAdapter adapter;
    private ArrayList<Device> listDevice;
    private ListView listView;
    private MyApplication mApplication;
    private TextView add_device_time_text2;
    /**
     * What value of the timeout message; startScanDevice arms it, each completed update re-arms
     * it, and hiding or detaching removes it.
     */
    private int msgId = 1001;
    /**
     * 16000 ms, one second past the 15-second scan timeout set in startScan, so the scanner's own
     * timeout event normally arrives before this message.
     */
    private final int TIMEOUT = 15000 + 1000;
    /**
     * Counts update failures; once above 2 for the device in macAddress, onLeScan skips that
     * device. Example: three failures give 3, so the next hit from that MAC only idles and
     * rescans.
     */
    private int failTime;
    /**
     * MAC of the last device an update was posted for, compared against each new hit in onLeScan.
     */
    private String macAddress = "";
    /**
     * -1 when the argument bundle lacks the key, which makes onLeScan reject every hit; with no
     * bundle at all it keeps the default 0.
     */
    private int searchType;// 0 bulb 1 remote
    /**
     * Firmware ids keyed by MAC, held until a Device with that MAC can take them; an entry is
     * removed once copied.
     */
    private HashMap<String, String> deviceFirmwareIdMap = new HashMap<String, String>();

    /**
     * Static, so the count carries across instances of this fragment; incremented for each remote
     * handled in assignGroupIdToRemote.
     */
    private static int remoteCount = -1;
    /**
     * Set once the timeout message is handled; afterwards completed updates no longer re-arm the
     * timer or restart scanning. startScanDevice clears it.
     */
    private boolean isTimeOut;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timeout path: shows the list or the empty view, idles the service, marks the
            // timeout, drops event listeners one second later and enables the button.
            if (msg.what == msgId) {
                if (listDevice.size() > 0) {
                    list_layout.setVisibility(View.VISIBLE);
                    add_device_time_text2.setText(R.string.scan_complete);
                    loading_small_img.clearAnimation();
                } else {
                    scan_layout.setVisibility(View.GONE);
                    scan_none_layout.setVisibility(View.VISIBLE);
                }
                // The list is passed even when empty so the adapter matches listDevice.
                adapter.setData(listDevice);
                if (TelinkLightService.Instance() != null)
                    TelinkLightService.Instance().idleMode(true);
                isTimeOut = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeListener();

                    }
                }, 1000);
                setNextBtnState(true);

            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the search type before inflating; the layout is inflated without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            searchType = getArguments().getInt(
                    "SEARCH_DEVICE_TYPE", -1);
            if (searchType == -1) {
            }
        }

        Log.e("weichongbin3", " searchType : " + searchType);
        return inflater.inflate(R.layout.fragment_add_device, null);
    }

    @Override
    protected void initView(View view) {
        nextBtn = (Button) findViewById(R.id.add_device_btn);
        nextBtn.setOnClickListener(this);

        scan_layout = findViewById(R.id.scan_layout);
        scan_loading = findViewById(R.id.scan_loading);
        list_layout = findViewById(R.id.list_layout);
        add_device_time_text2 = (TextView) findViewById(R.id.add_device_time_text2);
        loading_small_img = findViewById(R.id.loading_small_img);
        listView = (ListView) findViewById(R.id.listView);
        scan_none_layout = findViewById(R.id.scan_none_layout);
        // The adapter is built on this same list, and later setData calls pass it again after
        // changes.
        listDevice = new ArrayList<>();
        adapter = new ScanDeviceListAdapter(getActivity(), listDevice);
        listView.setAdapter(adapter);
        // Must follow the findViewById calls, since startScanDevice changes visibility and
        // animations of these views.
        startScanDevice();
    }

    @Override
    protected void initData() {

    }

    /**
     * Registers for scan, scan-timeout, status-change and update-completed events; performed acts
     * on the first three. removeListener relies on mApplication being set here.
     */
    private void addListener() {
        mApplication = (MyApplication) getActivity().getApplication();
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED", this);
    }

    /**
     * Removes this listener from every event type it was added for.
     */
    private void removeListener() {
        mApplication.removeEventListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean back() {
        DeviceMange.getInstance().setIsLogin(false);
        if (getActivity() instanceof DeviceCtrlActivity) {
            ((DeviceCtrlActivity) getActivity()).openDeviceListFg();
        } else if (getActivity() instanceof ConnectDeviceActivity) {
            getActivity().startActivity(
                    new Intent(getActivity(), DeviceCtrlActivity.class));
        }

        if (TelinkLightService.Instance() != null)
            TelinkLightService.Instance().idleMode(true);
        MainActivity.autoConnect();
        return super.back();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            removeListener();
            mHandler.removeMessages(msgId);
        } else {
            startScanDevice();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListener();
        mHandler.removeMessages(msgId);
    }

    /**
     * The label follows the same test as onClick: with devices the button finishes, without any it
     * rescans.
     */
    private void setNextBtnState(boolean isEnable) {
        nextBtn.setEnabled(isEnable);
        if (listDevice.size() > 0) {
            nextBtn.setText(R.string.done_text1);
        } else {
            nextBtn.setText(R.string.re_scan);
        }
    }

    /**
     * Listeners are added before the scan so its first events are caught. The scan itself runs 100
     * ms later on the handler, so the list is already cleared and the views reset when results
     * arrive.
     */
    private void startScanDevice() {
        MainActivity.isScanDevice = true;
        isTimeOut = false;
        addListener();
        startScan(100);
        macAddress = "";
        failTime = 0;
        mHandler.sendEmptyMessageDelayed(msgId, TIMEOUT);
        setNextBtnState(false);
        listDevice.clear();
        list_layout.setVisibility(View.GONE);
        add_device_time_text2.setText(R.string.searching_devices);
        scan_none_layout.setVisibility(View.GONE);

        scan_layout.setVisibility(View.VISIBLE);
        scan_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.loading_anim));
        loading_small_img.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), R.anim.loading_anim));

    }

    /**
     * The check runs when the posted task executes, so a scan requested just before the fragment
     * is hidden or removed is not started. The scan looks for devices still under the factory mesh
     * name, with a 15-second timeout.
     */
    private void startScan(int delayMillis) {
        Log.e("weichongbin9", "startScan star");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                    if (AddDeviceFragment.this.isAdded() && !AddDeviceFragment.this.isHidden()) {
                        LeScanParameters params = Parameters.createScanParameters();
                        params.setMeshName("leedarsonmesh");
                        params.setOutOfMeshName("BLE MESH");
                        params.setTimeoutSeconds(15);
                        params.setScanMode(true);
                        TelinkLightService.Instance().startScan(params);
                        Log.e("weichongbin9", "startScan over");
                    }

            }
        }, delayMillis);
    }

    @Override
    public void performed(Event<String> event) {
        Log.e("weichongbin9", "performed star");
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                onLeScan((LeScanEvent) event);

                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                onLeScanTimeout((LeScanEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                onDeviceStatusChanged((DeviceEvent) event);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_btn:
                if (listDevice.size() > 0) {
                    PlaceBean.Instance().pushPlace();
                    if (TelinkLightService.Instance() != null)
                        TelinkLightService.Instance().idleMode(true);

                    MainActivity.autoConnect();
                    if (getActivity() instanceof AddDeviceActivity) {
                        getActivity().startActivity(
                                new Intent(getActivity(), MainActivity.class)
                        );
                        getActivity().finish();
                    } else if (getActivity() instanceof DeviceCtrlActivity) {
                        ((DeviceCtrlActivity) getActivity()).openDeviceListFg();
                    } else if (getActivity() instanceof ConnectDeviceActivity) {
                        getActivity().startActivity(
                                new Intent(getActivity(), DeviceCtrlActivity.class)
                        );
                        getActivity().finish();
                    }

                } else {
                    startScanDevice();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Each hit either restarts scanning after a second (type filtered out, or a device that keeps
     * failing) or posts a mesh update for it. The type is the low byte of productUUID: for 0x12A5
     * it is 0xA5, which falls in the 0x98 to 0xAF gap, so a bulb search rejects it. A bulb search
     * accepts 0x01 to 0x97 and 0xB0 to 0xC5.
     */
    private void onLeScan(final LeScanEvent event) {
        final DeviceInfo deviceInfo = event.getArgs();

        int deviceType = deviceInfo.productUUID & 0xFF;
        Log.e("weichongbin9","deviceType ："+deviceType+" deviceInfo : "+deviceInfo+" searchType "+searchType);
        if (searchType == -1) {
           startScan(1000);
        } else if (searchType == 1 && deviceType != ConstantDeviceType.Remote_control && deviceType != ConstantDeviceType.Remote_control2) {
            startScan(1000);
            Log.e("weichongbin3", " s remote deviceType : " + deviceType);
        } else if (searchType == 0 &&
                (deviceType < 0x01 || (deviceType > 0x97 && deviceType < 0xB0) || deviceType > 0xC5)
                ) {
            startScan(1000);
            Log.e("weichongbin3", " s light deviceType : " + deviceType);

        } else if (failTime > 2 && TextUtils.equals(macAddress, deviceInfo.macAddress)) {

            if (TelinkLightService.Instance() != null) {
                TelinkLightService.Instance().idleMode(true);

            }
            startScan(1000);
        } else {

            // A new MAC starts its own failure count.
            if (!TextUtils.equals(macAddress, deviceInfo.macAddress)) {
                failTime = 0;
            }
            macAddress = deviceInfo.macAddress;

            // Next address is the stored one plus 1, wrapped into 1..0x3F, then adjusted by
            // DeviceMange. Example: stored 63 gives 64, which wraps to 1.
            int nextMeshId = SharedPreferencesUtil.queryIntValue("DEVICE_ID_RECORD") + 1;
            Log.e("-->>--", "--->>---productUUID : " + deviceInfo.productUUID);
            if (nextMeshId > 0x3F) {
                nextMeshId = 0x01;
            }
            nextMeshId = DeviceMange.getInstance().getNextMeshId(nextMeshId);

            Log.e("weiweiwei", "2222 name:" + deviceInfo.deviceName + "  nextMeshId = " + nextMeshId);

            Log.e("-->>--", "--->>--- : " + nextMeshId);
            // No free address: shows the limit tip and returns without restarting the scan.
            if (nextMeshId == -1 || nextMeshId > 0x3F) {
                XlinkUtils.shortTips(getString(R.string.limit_cout));
                return;
            }
            final int afterNextMeshId = nextMeshId;
            // After 200 ms, moves the device from the factory mesh credentials to those in
            // Constant, with the chosen address set on deviceInfo first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LeUpdateParameters params = Parameters.createUpdateParameters();
                    params.setOldMeshName("leedarsonmesh");
                    params.setOldPassword("123");
                    params.setNewMeshName(Constant.name);
                    params.setNewPassword(Constant.password);
                    deviceInfo.meshAddress = afterNextMeshId;
                    params.setUpdateDeviceList(deviceInfo);
                    TelinkLightService.Instance().updateMesh(params);
                }
            }, 200);

        }
    }

    /**
     * Posts the same view change as the timeout message but does not set isTimeOut or remove
     * listeners; the queued timeout message still does that later.
     */
    private void onLeScanTimeout(LeScanEvent event) {
        Log.e("weichongbin9", "onLeScanTimeout ");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scan_layout.setVisibility(View.GONE);
                if (listDevice.size() > 0) {
                    list_layout.setVisibility(View.VISIBLE);
                } else {
                    scan_none_layout.setVisibility(View.VISIBLE);
                }
                adapter.setData(listDevice);
                if (TelinkLightService.Instance() != null)
                    TelinkLightService.Instance().idleMode(true);
                setNextBtnState(true);
            }
        });

    }

    /**
     * Returns true untouched for non-remote devices. For a remote it asks RemoteManage for three
     * groups: null shows the limit toast, assigns placeholder groups and returns false; any group
     * of -1 returns false without assigning; otherwise all three are assigned.
     */
    private boolean assignGroupIdToRemote(Device mesh_device) {
        if (mesh_device.getDeviceType() == ConstantDeviceType.Remote_control || mesh_device.getDeviceType() == ConstantDeviceType.Remote_control2) {
            remoteCount++;
            GroupNumb groupNumb = RemoteManage.getInstance().addRemote(mesh_device);
            if (groupNumb == null) {
                ToastHelper.makeText(getString(R.string.remote_limit_reached)).show();
                CtrlDeviceHandler.assignGroupIdToRemote(mesh_device, -10086, -10086, -10086);
                return false;
            }
            int[] groups = groupNumb.getGroups();
            int group_first = groups[0];
            int group_sec = groups[1];
            int group_third = groups[2];
            if (group_first == -1 || group_sec == -1 || group_third == -1) {
                return false;
            }

            CtrlDeviceHandler.assignGroupIdToRemote(mesh_device, group_first, group_sec, group_third);
            Log.e("分配:Remote_GroupId", group_first + group_sec + group_third + "");

        }
        return true;
    }


    /**
     * Handles a completed update (record and list the device, then rescan), a failed update (count
     * and rescan) and a received firmware id.
     */
    private void onDeviceStatusChanged(DeviceEvent event) {
        Log.e("weichongbin9", " onDeviceStatusChanged ");
        DeviceInfo deviceInfo = event.getArgs();
        switch (deviceInfo.status) {
            case LightAdapter.STATUS_UPDATE_MESH_COMPLETED:
                int deviceType = deviceInfo.productUUID & 0xFF;
                // Same type filter as onLeScan, except that search type -1 accepts any type here.
                boolean isCanAdd = true;
                if (searchType == -1) {
                    isCanAdd = true;
                }
                if (searchType == 1 && deviceType != ConstantDeviceType.Remote_control && deviceType != ConstantDeviceType.Remote_control2) {
                    isCanAdd = false;
                    Log.e("weichongbin3", " remote deviceType : " + deviceType);
                }
                if (searchType == 0 &&
                        (deviceType < 0x01 || (deviceType > 0x97 && deviceType < 0xB0) || deviceType > 0xC5)) {
                    isCanAdd = false;
                    Log.e("weichongbin3", " light deviceType : " + deviceType);
                }

                if (isCanAdd) {
                    // Only the low byte of the mesh address is kept for the Device and the stored
                    // record.
                    int meshAddress = deviceInfo.meshAddress & 0x00ff;
                    Device mesh_device = new Device();
                    mesh_device.setDeviceType(deviceInfo.productUUID & 0xFF);
                    mesh_device.setMeshAddress(meshAddress);
                    boolean result = assignGroupIdToRemote(mesh_device);
                    if (result) {//如果为false说明是遥控器添加超过预定数量
                        // Stored so the next onLeScan picks an address after this one.
                        SharedPreferencesUtil.keepShared("DEVICE_ID_RECORD", meshAddress);
                        // Skips adding when the list already contains an equal Device.
                        if (!listDevice.contains(mesh_device)) {
                            listDevice.add(mesh_device);
                        }
                        try {
                            Log.e("tel1", " firmwareRevision :" + deviceInfo.firmwareRevision);
                            // Strips 'v' and 'V' before parsing: "V1.2" gives 1.2 and is stored as
                            // "1.2"; a value that fails to parse is stored as "0".
                            double firmwareRevision = Double.parseDouble(deviceInfo.firmwareRevision.replaceAll("v", "").replace("V", ""));
                            mesh_device.firmwareRevision = firmwareRevision + "";
                            if (TextUtils.isEmpty(mesh_device.firmwareRevision)) {
                                mesh_device.firmwareRevision = "0";
                            }
                        } catch (Exception e) {
                            mesh_device.firmwareRevision = "0";
                        }
                        Log.e("weicb", "deviceInfo.firmwareRevision = " + deviceInfo.firmwareRevision +
                                "  device.firmwareRevision = " + mesh_device.firmwareRevision);
                        mesh_device.setMacAddress(deviceInfo.macAddress);
                        Log.e("weicb", "STATUS_UPDATE_MESH_COMPLETED deviceInfo.macAddress = " + deviceInfo.macAddress);
                        // The firmware id may arrive before or after this point; this call and the
                        // one for STATUS_GET_FIRMWARE_COMPLETED both try to attach it, so either
                        // order works.
                        setDeviceFirmwareId(mesh_device, deviceInfo.macAddress);
                        DeviceMange.getInstance().addDevice(mesh_device);
                        updateViewOnUIThread();
                    }
                    Log.e("weicb", "STATUS_UPDATE_MESH_COMPLETED fengWeiID = " + mesh_device.fengWeiID);
                }
                // Before the timeout, each completed device pushes the deadline a further 16 s,
                // clears failures and scans for the next one.
                if (!isTimeOut) {
                    mHandler.removeMessages(msgId);
                    mHandler.sendEmptyMessageDelayed(msgId, TIMEOUT);
                    failTime = 0;
                    startScan(1000);
                }
                break;
            case LightAdapter.STATUS_UPDATE_MESH_FAILURE:
                failTime++;
                startScan(1000);
                break;
            case LightAdapter.STATUS_GET_FIRMWARE_COMPLETED:
                Log.e("weicb", "STATUS_GET_FIRMWAREID_COMPLETED meshAddress = " + deviceInfo.macAddress + "  status = " + deviceInfo.status +
                        "  deviceInfo.firmwareID = " + deviceInfo.firmwareID);
                // Stashes the id and attaches it now if the device already exists in DeviceMange;
                // otherwise the entry waits for the update-completed path.
                deviceFirmwareIdMap.put(deviceInfo.macAddress, deviceInfo.firmwareID);
                setDeviceFirmwareId(deviceInfo.macAddress);
                break;
        }

    }

    private void setDeviceFirmwareId(String mac) {
        Device device = DeviceMange.getInstance().getDeviceByMac(mac);
        setDeviceFirmwareId(device, mac);
    }

    /**
     * Copies the id and removes the entry only when both a map entry and the device exist;
     * otherwise the entry stays for a later call.
     */
    private void setDeviceFirmwareId(Device device, String mac) {
        Log.e("weicb", "deviceFirmwareIdMap = " + deviceFirmwareIdMap + "  macAddress = " + mac);
        if (deviceFirmwareIdMap != null && deviceFirmwareIdMap.size() > 0 &&
                deviceFirmwareIdMap.containsKey(mac)) {
            Log.e("weicb", "device = " + device);
            if (device != null) {
                device.fengWeiID = deviceFirmwareIdMap.get(mac);
                Log.e("weicb", "macAddress = " + mac + "  device.fengWeiID = " + device.fengWeiID);
                deviceFirmwareIdMap.remove(mac);
            }
        }
    }

    /**
     * Posted to the handler; the scanning view is swapped for the list only while it is still
     * visible, so later calls just refresh the data and the button.
     */
    public void updateViewOnUIThread() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listDevice.size() > 0) {
                    if (scan_layout.getVisibility() == View.VISIBLE) {
                        scan_layout.setVisibility(View.GONE);
                        list_layout.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(listDevice);
                    setNextBtnState(true);

                } else {
                    scan_none_layout.setVisibility(View.VISIBLE);

                }
            }
        });
    }


}
