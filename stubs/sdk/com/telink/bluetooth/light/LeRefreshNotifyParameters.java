// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.light.LeRefreshNotifyParameters: how often the
// light service asks the lights for their status once notifications are refreshed automatically.
package com.telink.bluetooth.light;

public class LeRefreshNotifyParameters extends Parameters {

    public void setRefreshRepeatCount(int count) {
        put("PARAM_REFRESH_REPEAT_COUNT", count);
    }

    public void setRefreshInterval(int milliseconds) {
        put("PARAM_REFRESH_INTERVAL", milliseconds);
    }
}
