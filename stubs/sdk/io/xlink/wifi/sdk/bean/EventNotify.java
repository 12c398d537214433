// Stand-in for the vendor's IoT SDK class EventNotify (not served by any registry): only the fields the app reads.
package io.xlink.wifi.sdk.bean;

/**
 * A cloud event pushed to XlinkNetListener.onEventNotify.
 */
public class EventNotify {
    /** 3 = a share was removed, 5 = a device property changed. */
    public int messageType;
    /** UTF-8 text of the event; for type 5 it carries a JSON object with "device_id". */
    public byte[] notifyData;
}
