/*
 * First step of the add-device flow, offering to add a device now or to skip it. Adding asks the
 * hosting AddDeviceActivity to switch to the scan fragment, and skipping opens MainActivity and
 * finishes the host. It assumes AddDeviceActivity is the host, since getAct casts to it.
 */
package com.garnorex.bluetooth.ui.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.MainActivity;

/**
 * 添加设备时第一步显示有“现在添加“和”跳过”
 */
public class AddDeviceStep1Fragment extends BaseFragment implements View.OnClickListener {
    private Button add_device_btn;
    private View skipBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.add_device_fragment1, null);
    }

    @Override
    protected void initView(View view) {

        add_device_btn = (Button) findViewById(R.id.add_device_btn);
        skipBtn = findViewById(R.id.skip_button);
        add_device_btn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_button:
                // 跳过
                getAct().startActivity(new Intent(getAct(), MainActivity.class));
                // Finishing the host removes the whole add-device flow from the back stack.
                getAct().finish();
                break;
            case R.id.add_device_btn:
                // 开始添加
                getAct().openScanDeviceFg();
                break;
        }
    }

    /**
     * Unchecked cast; the click handlers depend on the host being AddDeviceActivity.
     */
    private AddDeviceActivity getAct() {
        return (AddDeviceActivity) getActivity();
    }
}
