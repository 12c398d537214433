// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.LeUpdateParameters: moves the listed nodes
// from their old mesh name and password to new ones, each at the mesh address set in its DeviceInfo.
package com.telink.bluetooth.light;

public class LeUpdateParameters extends Parameters {

    public void setOldMeshName(String meshName) {
        put("PARAM_MESH_NAME", meshName);
    }

    public void setOldPassword(String password) {
        put("PARAM_PASSWORD", password);
    }

    public void setNewMeshName(String meshName) {
        put("PARAM_NEW_MESH_NAME", meshName);
    }

    public void setNewPassword(String password) {
        put("PARAM_NEW_PASSWORD", password);
    }

    public void setUpdateDeviceList(DeviceInfo... devices) {
        put("PARAM_DEVICE_LIST", devices);
    }
}
