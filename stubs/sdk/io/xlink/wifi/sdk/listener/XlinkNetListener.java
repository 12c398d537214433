// Stand-in for the vendor's IoT SDK interface XlinkNetListener (not served by any registry): the 9 callbacks the app implements.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;

import java.util.List;

/**
 * Callbacks of the SDK's connection to the cloud and to LAN devices.
 */
public interface XlinkNetListener {

    void onStart(int code);

    /** code 0 = logged in. */
    void onLogin(int code);

    void onLocalDisconnect(int code);

    /** code 3 = the account logged in elsewhere. */
    void onDisconnect(int code);

    void onRecvPipeData(short messageId, XDevice device, byte[] data);

    void onRecvPipeSyncData(short messageId, XDevice device, byte[] data);

    void onDeviceStateChanged(XDevice device, int state);

    void onDataPointUpdate(XDevice device, List<DataPoint> dataPoints, int channel);

    void onEventNotify(EventNotify eventNotify);
}
