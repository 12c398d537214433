// Stand-in for the vendor's BLE-mesh SDK class com.telink.bluetooth.event.MeshEvent: an event about the mesh as a
// whole (offline, update completed); it carries nothing but its type.
package com.telink.bluetooth.event;

import com.telink.util.Event;

public class MeshEvent extends Event<String> {

    public MeshEvent(String type) {
        super(type);
    }
}
