// Stand-in for the vendor's BLE-mesh SDK class com.telink.util.Event: an event of one type on the SDK's event bus
// (TelinkApplication), which hands it to the listeners registered for that type.
package com.telink.util;

public class Event<T> {

    protected final T type;

    public Event(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
