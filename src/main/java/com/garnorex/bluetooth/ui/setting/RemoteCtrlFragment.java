/*
 * Shows the remote control layout and routes actions through the hosting DeviceCtrlActivity. Done
 * and the rename option open the rename screen, delete passes the selected device to
 * CtrlDeviceHandler.kickOut, and back either finishes the activity when it was opened from
 * elsewhere or returns to the device list.
 */
package com.garnorex.bluetooth.ui.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;

/**
 * 设备控制
 */
public class RemoteCtrlFragment extends BaseFragment implements View.OnClickListener {
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root.
        return inflater.inflate(R.layout.fragment_remote_ctrl, null);
    }



    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {

    }


    @Override
    public void doneClick(View v) {
        super.doneClick(v);

        getAct().openRenameFg();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_rename_view:
                getAct().openRenameFg();
                dialog.dismiss();
                break;
            case R.id.dialog_delete_view:
                deleteDevice();
                break;
            case R.id.dialog_cancel_view:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public boolean back() {
        // Navigation runs first, then the base class's result is returned unchanged.
        if (getAct().isFromOther) {
            getAct().finish();
        } else
            getAct().openDeviceListFg();
        return super.back();
    }

    private DeviceCtrlActivity getAct() {
        // The cast requires the host to be a DeviceCtrlActivity, otherwise it throws
        // ClassCastException.
        return (DeviceCtrlActivity) getActivity();
    }

    private void deleteDevice() {
        CtrlDeviceHandler.kickOut(getAct().selectedDevice);
        dialog.dismiss();
    }
}
