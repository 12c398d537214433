// Stand-in for the vendor's IoT SDK class PacketWriter (not served by any registry): only the members the tree calls.
package io.xlink.wifi.sdk.tcp;

import io.xlink.wifi.sdk.encoder.Packet;
import io.xlink.wifi.sdk.encoder.SendTask;
import io.xlink.wifi.sdk.global.XlinkProperty;
import io.xlink.wifi.sdk.util.MyLog;
import io.xlink.wifi.sdk.util.XTUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes packets on the TCP connection to the cloud (XlinkProperty.ADDRESS, TCP_PORT), opened on
 * the first write and again after a failed one.
 */
public class PacketWriter {
    private static PacketWriter instance;
    private Socket socket;

    public static synchronized PacketWriter getInstance() {
        if (instance == null) {
            instance = new PacketWriter();
        }
        return instance;
    }

    /**
     * Registers the task for its reply when it has a listener and a message id, as the packet
     * writers do, then writes it on the worker thread.
     */
    public void workerThreadSendPacket(final SendTask task) {
        if (task.getListener() != null && task.getMeesagid() != null) {
            Packet.put(task.getMeesagid(), task);
            task.startTime();
        }
        XTUtils.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                sendTcpData(task);
            }
        });
    }

    public synchronized void sendTcpData(SendTask task) {
        try {
            if (socket == null) {
                socket = new Socket(XlinkProperty.ADDRESS, XlinkProperty.TCP_PORT);
            }
            OutputStream out = socket.getOutputStream();
            out.write(task.getBuff().array());
            out.flush();
        } catch (IOException e) {
            MyLog.e("PacketWriter", "tcp write failed: " + e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
        }
    }
}
