// Stand-in for the vendor's IoT SDK class SendTask (not served by any registry): only the members the tree calls.
package io.xlink.wifi.sdk.encoder;

import io.xlink.wifi.sdk.event.BaseListener;
import io.xlink.wifi.sdk.global.XlinkProperty;

import java.nio.ByteBuffer;

/**
 * An encoded packet on its way out, with the listener for its reply and the reply timeout in
 * seconds.
 */
public class SendTask {
    private final EncodeBuffer encodeBuff;
    private final BaseListener listener;
    private final int timeout;
    private long startTime;

    public SendTask(EncodeBuffer encodeBuff) {
        this(encodeBuff, null);
    }

    /** Default timeout: XlinkProperty.LOCA_TIMEOUT for a LAN packet, CLOUD_TIMEOUT otherwise. */
    public SendTask(EncodeBuffer encodeBuff, BaseListener listener) {
        this(encodeBuff, listener, encodeBuff.getAddress() != null
                ? XlinkProperty.LOCA_TIMEOUT : XlinkProperty.CLOUD_TIMEOUT);
    }

    public SendTask(EncodeBuffer encodeBuff, BaseListener listener, int timeout) {
        this.encodeBuff = encodeBuff;
        this.listener = listener;
        this.timeout = timeout;
    }

    public BaseListener getListener() {
        return listener;
    }

    public String getMeesagid() {
        return encodeBuff.meesagId;
    }

    /** Marks the moment the task was sent; the reply is due within timeout seconds of it. */
    public void startTime() {
        startTime = System.currentTimeMillis();
    }

    public ByteBuffer getBuff() {
        return encodeBuff.buff;
    }

    public EncodeBuffer getEncodeBuff() {
        return encodeBuff;
    }
}
