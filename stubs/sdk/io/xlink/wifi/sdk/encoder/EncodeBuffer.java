// Stand-in for the vendor's IoT SDK class EncodeBuffer (not served by any registry): only the members the tree calls.
package io.xlink.wifi.sdk.encoder;

import io.xlink.wifi.sdk.XDevice;

import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * One encoded packet (header and body, exactly sized) with where it goes and the message id its
 * reply is matched under.
 */
public class EncodeBuffer {
    public ByteBuffer buff;
    /** Set for a scan by product id. */
    public boolean isProduct_scan;
    private final int type;
    private final InetAddress address;
    private final int port;
    private XDevice device;
    /** Read by SendTask when the task is sent, so it may be set after the task is built. */
    String meesagId;

    EncodeBuffer(int type, ByteBuffer buff, InetAddress address, int port) {
        this.type = type;
        this.buff = buff;
        this.address = address;
        this.port = port;
    }

    public void setMeesagId(String meesagId) {
        this.meesagId = meesagId;
    }

    public int getIntMeeesagId() {
        return Integer.parseInt(meesagId);
    }

    /** LAN destination; null for a packet to the cloud. */
    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    /** The packet type (SdkConstants.TYPE_LOCAL_* or TYPE_OUTER_*). */
    public int getType() {
        return type;
    }

    /** The device the reply will come from. */
    public void setDevice(XDevice device) {
        this.device = device;
    }
}
