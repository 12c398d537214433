/*
 * Abstract task base: subclasses supply initStatus, run and a callBack for a received Packet, and
 * Log writes at error level tagged with the subclass name.
 */
package io.xlink.wifi.sdk.encoder;

import io.xlink.wifi.sdk.util.MyLog;

public abstract class BaseTask {
    private final String TAG = getClass().getSimpleName();
    protected int syncStatus;

    public abstract int initStatus();

    public abstract int run();

    public abstract void callBack(Packet recvPacket);

    public void Log(String text) {
        MyLog.e(TAG, text);
    }


}
