// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.event.NotificationEvent: a notification that a
// node of the mesh sent (its address and payload in a NotificationInfo).
package com.telink.bluetooth.event;

import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.OnlineStatusNotificationParser;
import com.telink.util.Event;

public class NotificationEvent extends Event<String> {

    protected final NotificationInfo args;

    public NotificationEvent(String type, NotificationInfo args) {
        super(type);
        this.args = args;
    }

    public NotificationInfo getArgs() {
        return args;
    }

    /**
     * The payload decoded: for an online-status notification the list of
     * OnlineStatusNotificationParser.DeviceNotificationInfo, for any other kind null.
     */
    public Object parse() {
        return LightService.EVENT_ONLINE_STATUS.equals(type) ? OnlineStatusNotificationParser.parse(args.params) : null;
    }
}
