/*
 * Queues encoded packets from callers and writes them, in order, to an output stream from one
 * daemon thread. sendPacket registers tasks that await a reply, appends their bytes to a bounded
 * fair queue and wakes the writer. The writer thread is built by init and started by startup; it
 * loops in writePackets, taking bytes from _nextPacket until shutdown or a write failure sets
 * done. The done flag and the queue's monitor are the state shared between callers and that
 * thread.
 */
package io.xlink.wifi.sdk.tcp;

import io.xlink.wifi.sdk.XlinkTcpService;
import io.xlink.wifi.sdk.encoder.Packet;
import io.xlink.wifi.sdk.encoder.SendTask;
import io.xlink.wifi.sdk.util.MyLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

@Deprecated
public class TcpPacketWriter {

    private Thread writerThread;
    public Boolean done;
    public long lastActive;
    /**
     * Holds at most 500 packets; put blocks the caller while it is full, and the fair flag serves
     * blocked callers in arrival order.
     */
    private final BlockingQueue<byte[]> sendQueue =
            new ArrayBlockingQueue<byte[]>(500, true);
    private OutputStream writer;

    private XlinkTcpService service;

    public static int sendHeartPackCount = 0;

    public TcpPacketWriter(XlinkTcpService service) {
        this.service = service;
        this.init();
    }

    public void init() {

        done = false;


        writerThread = new Thread() {
            @Override
            public void run() {
                writePackets(this);
            }
        };
        writerThread.setName("Tcp Packet Writer");
        writerThread.setDaemon(true);
    }

    /**
     * Does nothing once done is set. Only tasks with both a listener and a message id are put in
     * Packet and have their timer started, and this happens before the bytes are queued so a fast
     * reply can still be matched.
     */
    public void sendPacket(SendTask task) {


        if (!done) {
            if (task.getListener() != null && task.getMeesagid() != null) {
                Packet.put(task.getMeesagid(), task);
                task.startTime();
            }

            try {
                // Blocks while 500 packets are waiting; if interrupted, this packet is dropped and
                // no wake-up is sent.
                sendQueue.put(task.getBuff().array());
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                return;
            }
            synchronized (sendQueue) {
                sendQueue.notifyAll();
            }
        }
    }

    public void startup() {
        if (writerThread != null && writerThread.isAlive()) {
            writerThread.interrupt();
        }
        writerThread.start();
    }

    public void shutdown() {
        done = true;
        synchronized (sendQueue) {
            sendQueue.notifyAll();
        }
    }

    /**
     * Returns the next queued packet, or null once done is set; an interrupt while waiting just
     * retries the loop unless done is already true.
     */
    private byte[] _nextPacket() {
        byte[] packet = null;
        // Wait until there's a packet or we're done.
        while (!done && (packet = sendQueue.poll()) == null) {
            try {

                synchronized (sendQueue) {
                    // Checked under the lock that sendPacket and shutdown notify under, so no notify is missed.
                    if (!done && sendQueue.isEmpty()) sendQueue.wait();
                }
            } catch (InterruptedException ie) {
                if (done) {
                    break;
                }
            }
        }

        return packet;
    }

    private void Log(String msg) {
        MyLog.e("Write", msg);
    }

    private void writePackets(Thread thisThread) {
        try {
            // Send all queued packets.
            while (!done) {
                byte[] packet = _nextPacket();
                // A null packet means done was set while waiting, so the outer loop ends on its
                // next check.
                if (packet != null) {
                    synchronized (writer) {
                        writer.write(packet, 0, packet.length);
                        writer.flush();
                    }
                }
            }
            Log("write therad logout");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // The writer is gone: later sends are refused instead of queuing unsent.
            done = true;
            Log("write therad err logout");
        }

    }


}
