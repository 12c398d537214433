// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.LeScanParameters: a scan for nodes that are
// in no mesh yet.
package com.telink.bluetooth.light;

public class LeScanParameters extends Parameters {

    /** The factory mesh name that fresh nodes carry. */
    public void setMeshName(String meshName) {
        put("PARAM_MESH_NAME", meshName);
    }

    public void setOutOfMeshName(String outOfMeshName) {
        put("PARAM_OUT_OF_MESH_NAME", outOfMeshName);
    }

    public void setTimeoutSeconds(int seconds) {
        put("PARAM_TIMEOUT_SECONDS", seconds);
    }

    /** true: the scan stops at the first node it finds. */
    public void setScanMode(boolean single) {
        put("PARAM_SCAN_SINGLE", single);
    }
}
