// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.LeBluetooth: tells whether the phone has a
// Bluetooth adapter for the light service to use.
package com.telink.bluetooth;

import android.bluetooth.BluetoothManager;
import android.content.Context;

public class LeBluetooth {

    private static final LeBluetooth instance = new LeBluetooth();

    public static LeBluetooth getInstance() {
        return instance;
    }

    public boolean isSupport(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null && manager.getAdapter() != null;
    }
}
