// Stand-in for the vendor's BLE-mesh SDK interface com.telink.util.EventListener: receives, on the main thread,
// the events of the types it was registered for with TelinkApplication.addEventListener.
package com.telink.util;

public interface EventListener<T> {

    void performed(Event<T> event);
}
