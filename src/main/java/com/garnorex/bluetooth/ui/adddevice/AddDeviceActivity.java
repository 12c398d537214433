/*
 * Hosts the add-device flow as fragments in one container: it starts on the step-one fragment, and
 * the fragments call the open methods to move on to scanning or success. On creation it also
 * checks Bluetooth LE support, asks the user to turn Bluetooth on when the adapter is off, and
 * stores IS_FIRST_LOGIN as true. It starts XlinkAgent when the local link is down and the app
 * login when the outer-net link is down. Each fragment is created on first open, then reused and
 * tagged with its class name.
 */
package com.garnorex.bluetooth.ui.adddevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;
import com.garnorex.bluetooth.ui.setting.AddDeviceFragment;
import com.telink.bluetooth.LeBluetooth;

import io.xlink.wifi.sdk.XlinkAgent;

/**
 * 添加设备的activity
 * 开启搜索设备界面
 */
public class AddDeviceActivity extends BaseFragmentActivity {
    /**
     * Step fragments are created lazily and kept, so reopening a step reuses the same instance.
     */
    private AddDeviceStep1Fragment addDeviceStep1Fragment;

    private AddDeviceFragment scanDeviceFragment;

    private AddDeviceSucceedFragment addDeviceSucceedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // The first step is shown before the Bluetooth check, so an enable prompt appears over it.
        openAddDeviceStep1Fg();
        checkBluetooth(this);
        SharedPreferencesUtil.keepShared(Constant.IS_FIRST_LOGIN, true);
        // The two connections are checked separately, so either one, both or neither may be
        // started here.
        if (!XlinkAgent.getInstance().isConnectedLocal()) {// 连接本地
            XlinkAgent.getInstance().start();
        }

        if (!XlinkAgent.getInstance().isConnectedOuterNet()) {// 连接外网
            MyApplication.getApp().login();
        }
    }

    /**
     * 检查设备是否支持蓝牙功能
     */
    private void checkBluetooth(Context mContext) {
        // Two separate tests, the system LE feature and the Telink library's own check; each
        // failure only shows a toast and does not stop the activity.
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getString(R.string.bluetooth_unsupport), Toast.LENGTH_SHORT).show();
        }

        if (!LeBluetooth.getInstance().isSupport(this)) {
            Toast.makeText(this, getString(R.string.device_bluetooth_unsupport), Toast.LENGTH_SHORT).show();
        } else {
            BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
            // A null adapter skips the prompt, and any state other than STATE_ON, including
            // turning on, starts the system enable request with request code 1.
            if (mBluetoothAdapter != null && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void openAddDeviceStep1Fg() {
        if (addDeviceStep1Fragment == null)
            addDeviceStep1Fragment = new AddDeviceStep1Fragment();
        // Each open method passes the fragment's class name as its tag.
        replaceViewFragment(addDeviceStep1Fragment, addDeviceStep1Fragment.getClass().getName());
    }

    public void openScanDeviceFg() {
        if (scanDeviceFragment == null)
            scanDeviceFragment = new AddDeviceFragment();
        replaceViewFragment(scanDeviceFragment, scanDeviceFragment.getClass().getName());
    }

    public void openAddSuccFg() {
        if (addDeviceSucceedFragment == null)
            addDeviceSucceedFragment = new AddDeviceSucceedFragment();
        replaceViewFragment(addDeviceSucceedFragment, addDeviceSucceedFragment.getClass().getName());
    }
}
