// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.NotificationInfo: one notification from a
// node of the mesh, as its reply opcode, source mesh address and payload.
package com.telink.bluetooth.light;

public class NotificationInfo {

    public int opcode;
    public int src;
    public byte[] params;

    public NotificationInfo(int opcode, int src, byte[] params) {
        this.opcode = opcode;
        this.src = src;
        this.params = params;
    }
}
