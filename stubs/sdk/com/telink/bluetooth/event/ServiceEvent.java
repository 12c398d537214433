// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.event.ServiceEvent: the light service was
// connected to or disconnected from the application; it carries nothing but its type.
package com.telink.bluetooth.event;

import com.telink.util.Event;

public class ServiceEvent extends Event<String> {

    public ServiceEvent(String type) {
        super(type);
    }
}
