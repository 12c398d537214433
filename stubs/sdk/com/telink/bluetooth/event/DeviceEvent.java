// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.event.DeviceEvent: an event about one device,
// which it carries as a DeviceInfo.
package com.telink.bluetooth.event;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

public class DeviceEvent extends Event<String> {

    protected final DeviceInfo args;

    public DeviceEvent(String type, DeviceInfo args) {
        super(type);
        this.args = args;
    }

    public DeviceInfo getArgs() {
        return args;
    }
}
