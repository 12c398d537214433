// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.LightPeripheral: the connection to the
// light the phone talks to directly, through which the mesh's notifications arrive. Here the light is a node of
// StandInMesh.
package com.telink.bluetooth.light;

public class LightPeripheral {

    final StandInMesh.Node node;
    /** The light's address when the connection was made. */
    final int meshAddress;

    LightPeripheral(StandInMesh.Node node) {
        this.node = node;
        this.meshAddress = node.address;
    }
}
