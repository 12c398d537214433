/*
 * Lets the user pick which of four remote-control keys the selected device is bound to, then
 * applies the changes as group add and delete commands. The checkmarks start from the device's
 * keyMap. Clicks only toggle them on screen, and doneClick compares each checkmark with keyMap to
 * decide which commands to send. Every command after the first is posted with a growing delay so
 * they go out one after another, followed by a save of the device and the place data. The selected
 * device and every screen switch come from the hosting DeviceCtrlActivity.
 */
package com.garnorex.bluetooth.ui.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;

public class BindRemoteFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each key layout is a clickable row, and the matching bind image is its checkmark; the
     * checkmark's visibility is the pending, unsaved bind choice for that key.
     */
    private View key1_layout, key2_layout, key3_layout, key4_layout;
    private View bind1_img, bind2_img, bind3_img, bind4_img;

    /**
     * First remote control known to DeviceMange, or null when there is none; null makes doneClick
     * finish without sending any bind commands.
     */
    private Device remoteCtrl;
    /**
     * Kept in a field so the dialog's own button listener can reach it and dismiss it.
     */
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bind_remote_fragment, null);
    }

    @Override
    protected void initView(View view) {
        key1_layout = findViewById(R.id.key1_layout);
        key2_layout = findViewById(R.id.key2_layout);
        key3_layout = findViewById(R.id.key3_layout);
        key4_layout = findViewById(R.id.key4_layout);

        bind1_img = findViewById(R.id.bind1_img);
        bind2_img = findViewById(R.id.bind2_img);
        bind3_img = findViewById(R.id.bind3_img);
        bind4_img = findViewById(R.id.bind4_img);

        key1_layout.setOnClickListener(this);
        key2_layout.setOnClickListener(this);
        key3_layout.setOnClickListener(this);
        key4_layout.setOnClickListener(this);

        updateDeviceView();
    }

    @Override
    protected void initData() {
        // Reset first so a remote found by an earlier call is not kept when the list is now empty.
        remoteCtrl = null;
        ArrayList<Device> listRemote = DeviceMange.getInstance().getRemoteControls();
        if (!listRemote.isEmpty()) {
            remoteCtrl = listRemote.get(0);
        }
    }

        /**
         * Syncs the four checkmarks with the selected device's keyMap; the null check makes this a
         * no-op until initView has looked up the views.
         */
        public void updateDeviceView() {
        if (key1_layout != null) {
            // keyMap holds the key numbers 1 to 4 that are already bound, and each checkmark is
            // shown exactly when its number is present.
            if (getAct().selectedDevice.keyMap.contains(1)) {
                bind1_img.setVisibility(View.VISIBLE);
            } else {
                bind1_img.setVisibility(View.GONE);
            }
            if (getAct().selectedDevice.keyMap.contains(2)) {
                bind2_img.setVisibility(View.VISIBLE);
            } else {
                bind2_img.setVisibility(View.GONE);
            }
            if (getAct().selectedDevice.keyMap.contains(3)) {
                bind3_img.setVisibility(View.VISIBLE);
            } else {
                bind3_img.setVisibility(View.GONE);
            }
            if (getAct().selectedDevice.keyMap.contains(4)) {
                bind4_img.setVisibility(View.VISIBLE);
            } else {
                bind4_img.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only flips the checkmark for the clicked row; nothing is sent to the device until
        // doneClick.
        int id = v.getId();
        if (R.id.key1_layout == id) {
            if (bind1_img.getVisibility() == View.VISIBLE) {
                bind1_img.setVisibility(View.GONE);
            } else {
                bind1_img.setVisibility(View.VISIBLE);
            }
        } else if (R.id.key2_layout == id) {
            if (bind2_img.getVisibility() == View.VISIBLE) {
                bind2_img.setVisibility(View.GONE);
            } else {
                bind2_img.setVisibility(View.VISIBLE);
            }
        } else if (R.id.key3_layout == id) {
            if (bind3_img.getVisibility() == View.VISIBLE) {
                bind3_img.setVisibility(View.GONE);
            } else {
                bind3_img.setVisibility(View.VISIBLE);
            }
        } else if (R.id.key4_layout == id) {
            if (bind4_img.getVisibility() == View.VISIBLE) {
                bind4_img.setVisibility(View.GONE);
            } else {
                bind4_img.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean back() {
        // Going back also switches the activity to the rename screen before the base class handles
        // the back press.
        getAct().openRenameFg();
        return super.back();
    }

    @Override
    public void doneClick(View v) {

        //已离线，请重置灯的蓝牙网络并重新分组
        if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.OFFLINE) {
            // Offline device: no commands are sent and the pending checkmarks are dropped.
            getAct().openCtrlDeviceFg();
        } else {
            //没有遥控器，直接完成
            if (remoteCtrl == null) {
                // With no remote control nothing is bound, and the flow moves straight on to
                // renaming.
                getAct().openRenameFg();
            } else {
                int delay = 0;
                //原有group列表
                final ArrayList<Integer> keymap = getAct().selectedDevice.keyMap;
                if (bind1_img.getVisibility() == View.VISIBLE) {
                    if (!keymap.contains(1)) {
                        // Key 1's change goes out at once, and any change adds 300 to the delay so
                        // the next command waits behind it.
                        CtrlDeviceHandler.addGroup(getAct().selectedDevice, 32897);
                        getAct().selectedDevice.keyMap.add(1);
                        delay += 300;
                    }
                } else {
                    if (keymap.contains(1)) {
                        CtrlDeviceHandler.deleteGroup(getAct().selectedDevice, 32897);
                        // The cast selects remove(Object), so the value 1 is removed rather than
                        // the element at index 1.
                        getAct().selectedDevice.keyMap.remove((Integer) 1);
                        delay += 300;
                    }
                }
                if (bind2_img.getVisibility() == View.VISIBLE) {
                    if (!keymap.contains(2)) {
                        // Posted at the current delay; for example, if key 1 also changed, this
                        // runs at delay 300.
                        MyApplication.getApp().postTask(new Runnable() {
                            @Override
                            public void run() {
                                CtrlDeviceHandler.addGroup(getAct().selectedDevice, 32898);
                                getAct().selectedDevice.keyMap.add(2);
                            }
                        }, delay);
                        delay += 300;
                    }
                } else {
                    if (keymap.contains(2)) {
                        MyApplication.getApp().postTask(new Runnable() {
                            @Override
                            public void run() {
                                // For removals, keyMap is updated before the delete command; for
                                // additions, the command comes first.
                                getAct().selectedDevice.keyMap.remove((Integer) 2);
                                CtrlDeviceHandler.deleteGroup(getAct().selectedDevice, 32898);
                            }
                        }, delay);
                        delay += 300;
                    }
                }

                if (bind3_img.getVisibility() == View.VISIBLE) {
                    if (!keymap.contains(3)) {
                        MyApplication.getApp().postTask(new Runnable() {
                            @Override
                            public void run() {
                                CtrlDeviceHandler.addGroup(getAct().selectedDevice, 32899);
                                getAct().selectedDevice.keyMap.add(3);
                            }
                        }, delay);
                        delay += 300;
                    }
                } else {
                    if (keymap.contains(3)) {
                        MyApplication.getApp().postTask(new Runnable() {
                            @Override
                            public void run() {
                                getAct().selectedDevice.keyMap.remove((Integer) 3);
                                CtrlDeviceHandler.deleteGroup(getAct().selectedDevice, 32899);
                            }
                        }, delay);
                        delay += 300;
                    }
                }
                // Key 4 is the last command, so its branches do not add to delay.
                if (bind4_img.getVisibility() == View.VISIBLE) {
                    if (!keymap.contains(4)) {
                        MyApplication.getApp().postTask(new Runnable() {
                            @Override
                            public void run() {
                                CtrlDeviceHandler.addGroup(getAct().selectedDevice, 32900);
                                getAct().selectedDevice.keyMap.add(4);
                            }
                        }, delay);
                    }
                } else {
                    if (keymap.contains(4)) {
                        MyApplication.getApp().postTask(new Runnable() {
                            @Override
                            public void run() {
                                getAct().selectedDevice.keyMap.remove((Integer) 4);
                                CtrlDeviceHandler.deleteGroup(getAct().selectedDevice, 32900);
                            }
                        }, delay);
                    }
                }
                // The save runs 50 after the last scheduled command. Example: keys 1, 2 and 4 all
                // change, so key 1 goes at 0, key 2 at 300, key 4 at 600, and the save at 650.
                MyApplication.getApp().postTask(new Runnable() {
                    @Override
                    public void run() {
                        DeviceMange.getInstance().addDevice(getAct().selectedDevice);
                        PlaceBean.Instance().pushPlace();
                    }
                }, delay + 50);

                // The success dialog appears right away, before the delayed commands have run; its
                // confirm button closes it and opens the rename screen.
                dialog = CustomDialog.createErrorDialog(getAct(), "",
                        getString(R.string.bind_2_key_succ), getString(R.string.definite_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                getAct().openRenameFg();
                            }
                        }, "", null);
                dialog.show();
                // The base doneClick is reached only on this branch, not when the device is
                // offline or there is no remote.
                super.doneClick(v);
            }
        }

    }

    /**
     * Casts the host activity. It is called again inside each posted task, so the activity is
     * looked up when the task runs, not when it was posted.
     */
    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }
}
