// Stand-in for the vendor's IoT SDK class XlinkUdpService (not served by any registry): only the members the tree calls.
package io.xlink.wifi.sdk;

import io.xlink.wifi.sdk.encoder.SendTask;
import io.xlink.wifi.sdk.global.XlinkProperty;
import io.xlink.wifi.sdk.udp.UdpPacketWriter;
import io.xlink.wifi.sdk.util.MyLog;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * The LAN side: one UDP socket on XlinkProperty.APP_PORT, written by a UdpPacketWriter thread.
 */
public class XlinkUdpService {
    private static XlinkUdpService instance;
    private final DatagramSocket socket;
    private final UdpPacketWriter writer;

    private XlinkUdpService() throws SocketException {
        socket = new DatagramSocket(XlinkProperty.APP_PORT);
        writer = new UdpPacketWriter(this, socket);
        writer.startup();
    }

    public static synchronized XlinkUdpService getInstance() {
        if (instance == null) {
            try {
                instance = new XlinkUdpService();
            } catch (SocketException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public void sendPacket(SendTask task) {
        writer.sendPacket(task);
    }

    public void stopKeepAlive() {
        writer.stopKeepAlive();
    }

    /**
     * Stops the writer and closes the socket; the next getInstance() opens a new one. The
     * writer calls it with (true, -1) when a send fails.
     */
    public void shutdown(boolean error, int code) {
        MyLog.e("XlinkUdpService", "shutdown error=" + error + " code=" + code);
        writer.shutdown();
        socket.close();
        synchronized (XlinkUdpService.class) {
            instance = null;
        }
    }
}
