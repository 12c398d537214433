/*
 * Shows every managed device in a grid and turns a tap into a control command: remote controls
 * toggle their third bound group, and other devices toggle their light. Before each remote toggle,
 * the remote's bound group ids are read from shared preferences as a JSON int array, and the
 * toggle also writes three per-remote group status flags. A long press hands the device to the
 * host DeviceCtrlActivity and opens its control fragment. The list is reloaded from DeviceMange
 * whenever the fragment becomes visible again or a device update arrives.
 */
package com.garnorex.bluetooth.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.DeviceListAdapter;
import com.garnorex.bluetooth.listener.ClickListener;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.adddevice.SelectDeviceTypeActivity;
import com.telink.bluetooth.light.ConnectionStatus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @desc 设备列表Fragment
 */

public class DeviceListFragment extends BaseFragment {
    private GridView list_device;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Click positions from the adapter index into this list, so it is replaced alongside each
     * adapter setData call to keep taps and display aligned.
     */
    private List<Device> mListDevices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_list, container, false);
    }

    @Override
    protected void initView(View view) {
        list_device = (GridView) findViewById(R.id.list_device);
        mListDevices = DeviceMange.getInstance().getAllDevices();
        deviceListAdapter = new DeviceListAdapter(getAct(), mListDevices);
        list_device.setAdapter(deviceListAdapter);
        deviceListAdapter.setClickListener(new ClickListener() {
            @Override
            public void onClicked(View v, int position) {

                Device device = mListDevices.get(position);

                //remote
                if (device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2) {
                    // Refreshes the remote's group map from preferences so the toggle below uses
                    // the latest binding.
                    getRemoteGroupId(device);
                    // A remote with no bound groups gets no command, so the tap does nothing.
                    if (device.getGroupMap() != null) {
                        // The remote's connection status serves as the on/off state of its third
                        // group, and index 2 requires a stored map of at least three ids.
                        if (device.getConnectionStatus() == ConnectionStatus.OFF) {
                            CtrlDeviceHandler.remoteGroupOn(device.getGroupMap()[2]);
                            device.setConnectionStatus(ConnectionStatus.ON);
                            // Turning on writes false to all three group status flags, each keyed
                            // by the mesh address, e.g. remote_first_group_status5 for address 5.
                            SharedPreferencesUtil.keepShared("remote_third_group_status" + device.getMeshAddress(), false);
                            //一二组开按钮的状态显示为开
                            SharedPreferencesUtil.keepShared("remote_first_group_status" + device.getMeshAddress(), false);
                            SharedPreferencesUtil.keepShared("remote_second_group_status" + device.getMeshAddress(), false);
                            deviceListAdapter.notifyDataSetChanged();
                        } else {
                            CtrlDeviceHandler.remoteGroupOff(device.getGroupMap()[2]);
                            device.setConnectionStatus(ConnectionStatus.OFF);
                            // Turning off writes true to the same three flags.
                            SharedPreferencesUtil.keepShared("remote_third_group_status" + device.getMeshAddress(), true);
                            //一二组关按钮的状态显示为关
                            SharedPreferencesUtil.keepShared("remote_first_group_status" + device.getMeshAddress(), true);
                            SharedPreferencesUtil.keepShared("remote_second_group_status" + device.getMeshAddress(), true);
                            deviceListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    CtrlDeviceHandler.switchLight(mListDevices.get(position));
                }
            }

            @Override
            public boolean onLongClicked(View v, int position) {
                // The selection is stored on the host before openCtrlDeviceFg runs, so it is
                // already set when the control fragment opens.
                getAct().selectedDevice = mListDevices.get(position);
                getAct().openCtrlDeviceFg();
                return true;
            }
        });
    }

    /**
     * Sets the group ids bound to a remote, stored as JSON under bind_remote plus its mesh
     * address; e.g. "[4,7,9]" gives an array whose index 2 is 9. A parse failure is logged and
     * leaves the device's group map unchanged.
     */
    public void getRemoteGroupId(Device device) {

        int remote_address = device.getMeshAddress();
        String bindRemoteInfoStr = SharedPreferencesUtil.queryValue("bind_remote" + remote_address);

        // The TypeToken captures int[] so Gson parses the JSON array straight into a primitive
        // array.
        Type valType = new TypeToken<int[]>() {
        }.getType();
        try {
            int[] remoteGroupInfo = new Gson().fromJson(bindRemoteInfoStr, valType);
            device.setGroupMap(remoteGroupInfo);
            Log.e("读取:Remote_GroupId", "" + remoteGroupInfo);
        } catch (Exception e) {
            Log.e("读取:Remote_GroupId", "组信息为空");
        }

    }

    /**
     * The host must be a DeviceCtrlActivity, because any other host makes this cast throw
     * ClassCastException.
     */
    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A change to hidden skips the reload, so only becoming visible fetches the current device
        // list.
        if (hidden) {
            return;
        }
            mListDevices = DeviceMange.getInstance().getAllDevices();
        deviceListAdapter.setData(mListDevices);
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();

        mListDevices = DeviceMange.getInstance().getAllDevices();
        deviceListAdapter.setData(mListDevices);
    }

    @Override
    public boolean back() {
        // Back on this screen closes the whole host activity before the base handling runs.
        getAct().finish();
        return super.back();
    }

    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        // The done action opens the device-type picker to add a new device.
        startActivity(new Intent(getActivity(), SelectDeviceTypeActivity.class));
    }
}
