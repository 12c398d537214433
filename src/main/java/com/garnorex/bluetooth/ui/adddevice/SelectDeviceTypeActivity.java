/*
 * Lets the user choose which kind of device to add and hands the choice on as a number. Clicks on
 * the back button and on the three type rows reach onClickListener through BaseActivity.onClick,
 * which maps each row to its number. The connect screen is started for a result under
 * REQUEST_CONNECT_DEVICE, and onActivityResult closes this screen when that request answers
 * RESULT_OK.
 */
package com.garnorex.bluetooth.ui.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseActivity;

/**
 * First step of adding a device: the user picks a light, a remote or a plug, and
 * ConnectDeviceActivity gets it as SEARCH_DEVICE_TYPE 0, 1 or 2. Once scanning starts there, it
 * answers RESULT_OK and this screen closes.
 */
public class SelectDeviceTypeActivity extends BaseActivity {
    private static final int REQUEST_CONNECT_DEVICE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_type);
        // BaseActivity never calls initWidget itself, so the call has to come after
        // setContentView; before it, the findViewById calls would find no views.
        initWidget();
    }

    @Override
    public void initWidget() {
        ((TextView) findViewById(R.id.title)).setText(R.string.add_device);
        // Passing this sends every click through BaseActivity.onClick to onClickListener below.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.select_type_light).setOnClickListener(this);
        findViewById(R.id.select_type_remote).setOnClickListener(this);
        findViewById(R.id.select_type_plug).setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select_type_light:
                openConnectDevice(0);
                break;
            case R.id.select_type_remote:
                openConnectDevice(1);
                break;
            case R.id.select_type_plug:
                openConnectDevice(2);
                break;
        }
    }

    /**
     * The number given here is read by ConnectDeviceActivity as its SEARCH_DEVICE_TYPE extra.
     */
    private void openConnectDevice(int searchType) {
        Intent intent = new Intent(this, ConnectDeviceActivity.class);
        intent.putExtra("SEARCH_DEVICE_TYPE", searchType);
        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must hold: a cancel, or an answer to any other request code, leaves this
        // screen open so the user can pick another type.
        if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
