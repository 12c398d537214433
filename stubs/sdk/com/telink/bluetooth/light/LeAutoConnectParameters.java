// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.LeAutoConnectParameters: which mesh the
// light service logs in to (and keeps logging in to) in auto-connect mode.
package com.telink.bluetooth.light;

public class LeAutoConnectParameters extends Parameters {

    public void setMeshName(String meshName) {
        put("PARAM_MESH_NAME", meshName);
    }

    public void setPassword(String password) {
        put("PARAM_PASSWORD", password);
    }

    /** Whether the lights' status notifications are on as soon as the login succeeds. */
    public void autoEnableNotification(boolean enable) {
        put("PARAM_AUTO_ENABLE_NOTIFICATION", enable);
    }
}
