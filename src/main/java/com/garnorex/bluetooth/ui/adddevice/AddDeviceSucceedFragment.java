/*
 * Final screen of adding a device. Its complete button puts the Telink service into idle mode when
 * an instance exists, calls MainActivity's auto-connect, and then leaves the flow based on the
 * host. From AddDeviceActivity it opens MainActivity and finishes the host, and from
 * DeviceCtrlActivity it switches that activity to its device list fragment.
 */
package com.garnorex.bluetooth.ui.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnorex.ble.library.service.TelinkLightService;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;

/**
 * 添加设备时完成按钮
 */
public class AddDeviceSucceedFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_device_succ, null);
    }

    @Override
    protected void initView(View view) {
        findViewById(R.id.add_device_complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_complete:
                // The null check skips idle mode when no service instance is available.
                if (TelinkLightService.Instance() != null) {
                    TelinkLightService.Instance().idleMode(true);
                }

                // Auto-connect runs before navigation and whichever activity hosts this fragment.
                MainActivity.autoConnect();
                // Any other host gets no navigation; only the idle-mode and auto-connect steps
                // run.
                if (getActivity() instanceof AddDeviceActivity) {
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                } else if (getActivity() instanceof DeviceCtrlActivity) {
                    ((DeviceCtrlActivity) getActivity())
                            .openDeviceListFg();
                }
                break;
        }
    }

}
