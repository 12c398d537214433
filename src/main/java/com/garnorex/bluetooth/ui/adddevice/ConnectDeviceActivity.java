/*
 * Hosts the connection guide and then the scan fragment in one container. onCreate opens
 * ConnectDeviceFragment, and that fragment calls openScanDeviceFg with the search type, which also
 * sets RESULT_OK for the activity's caller. A back key press goes to the current fragment's back
 * and then closes the activity.
 */
package com.garnorex.bluetooth.ui.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;
import com.garnorex.bluetooth.ui.setting.AddDeviceFragment;

public class ConnectDeviceActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ConnectDeviceFragment connectDeviceFragment;
    private AddDeviceFragment scanDeviceFragment;

    public void onClickListener(View v) {
    }

    public void openConnectDeviceFg() {
        if (connectDeviceFragment == null)
            connectDeviceFragment = new ConnectDeviceFragment();
        replaceViewFragment(connectDeviceFragment, connectDeviceFragment.getClass().getName());
    }

    /**
     * Arguments are set only when the scan fragment is first created, so a later call with a
     * different bundle keeps the first search type.
     */
    public void openScanDeviceFg(Bundle bundle) {
        if (scanDeviceFragment == null){
            scanDeviceFragment = new AddDeviceFragment();
            scanDeviceFragment.setArguments(bundle);
        }
        Intent intent = new Intent();
        // The result is set before the switch, so the caller receives RESULT_OK even if the user
        // then leaves with back.
        setResult(RESULT_OK, intent);
        replaceViewFragment(scanDeviceFragment, scanDeviceFragment.getClass().getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        openConnectDeviceFg();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: the fragment's back runs, then this activity's back finishes it,
        // and super never sees the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((BaseFragment) currentViewFr).back();
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
