// Stand-in for the vendor's BLE-mesh SDK enum com.telink.bluetooth.light.ConnectionStatus: what a light reports
// about itself in an online-status notification.
package com.telink.bluetooth.light;

public enum ConnectionStatus {
    ON, OFF, OFFLINE
}
