// Stand-in for the vendor's IoT SDK class Packet (not served by any registry): only the members the tree calls.
package io.xlink.wifi.sdk.encoder;

import io.xlink.wifi.sdk.XDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A received reply as handed to a BaseListener, plus the table of sent tasks waiting for one.
 */
public class Packet {
    private static final Map<String, SendTask> waiting = new ConcurrentHashMap<>();

    public XDevice device;
    public int code;
    public int messageId;

    /**
     * Registers a sent task under its message id; a later task with the same id replaces it.
     */
    public static void put(String msgId, SendTask task) {
        waiting.put(msgId, task);
    }
}
