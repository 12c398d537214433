package io.xlink.wifi.sdk.udp;

import android.util.Log;

import io.xlink.wifi.sdk.XlinkUdpService;
import io.xlink.wifi.sdk.encoder.EncodeBuffer;
import io.xlink.wifi.sdk.encoder.Packet;
import io.xlink.wifi.sdk.encoder.SendTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * This class is responsible for writing queued packets to the UDP socket.
 */
@Deprecated
public class UdpPacketWriter  {

    	String TAG_LOG ="PacketWriter";

	private XlinkUdpService service;
	private boolean done;
	private boolean isKeepAlive = false;
	private final BlockingQueue<EncodeBuffer> queue;
	
	DatagramSocket socket;
	private Thread writerThread;

	/**
	 * Creates a new packet writer for the specified service and socket.
	 *
	 * @param service
	 *            the service that is shut down on write errors.
	 * @param socket
	 *            the socket packets are sent through.
	 */
	public UdpPacketWriter(XlinkUdpService service,DatagramSocket socket) {
		// Capacity 500 with fair ordering; once full, sendPacket blocks the caller in put until
		// the writer thread drains an entry.
		this.queue = new ArrayBlockingQueue<EncodeBuffer>(500, true);
		this.service =service;
		this.socket = socket;
		init();
	}

	/**
	 * Initializes the writer thread in order to be used.
	 */
	protected void init() {
		this.done = false;

		// The thread passes itself to writePackets, which stops looping once writerThread no
		// longer refers to it.
		writerThread = new Thread() {
			@Override
			public void run() {
				writePackets(this);
			}
		};
		writerThread.setName("XtService UDP Packet Writer");
		// Daemon, so a writer still waiting on the queue does not keep the process alive.
		writerThread.setDaemon(true);
	}

	//添加到发送队列
	public void sendPacket(SendTask task) {
		if(!done){
			// Only tasks with both a listener and a message id are registered for a reply and have
			// their timer started, before the buffer is queued.
			if(task.getListener() != null && task.getMeesagid() != null){
				Packet.put(task.getMeesagid(), task);
				task.startTime();
			}
			try {
				queue.put(task.getEncodeBuff());
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				return;
			}
			// The writer waits on the queue monitor rather than in a blocking take, so every
			// successful put must be followed by notifyAll.
			synchronized (queue) {
				queue.notifyAll();
			}
		}
	}

	public void startup() {
		writerThread.start();
        Log("writerThread to start");
	}

    public void Log(String msg){
        android.util.Log.e(TAG_LOG, msg);
    }
    

	public void shutdown() {
		done = true;
		synchronized (queue) {
			queue.notifyAll();
			// Packets still queued at shutdown are dropped, never sent.
			queue.clear();
		}
	}
	
	private DatagramPacket _nextPacket() {
		EncodeBuffer sendBuf = null;
			// Wait until there's a packet or we're done.
			while (!done && (sendBuf = queue.poll()) == null) {
				try {
					synchronized (queue) {
						// Checked under the lock that sendPacket and shutdown notify under, so no notify is missed.
						if (!done && queue.isEmpty()) queue.wait();
					}
				}
				catch (InterruptedException ie) {
				}
			}
		DatagramPacket packet = null;
		if (sendBuf != null) {
			// The datagram length is the whole backing array, not the buffer's position or limit.
			packet = new DatagramPacket(sendBuf.buff.array(), sendBuf.buff.array().length);
			packet.setAddress(sendBuf.getAddress());
			packet.setPort(sendBuf.getPort());
			Log("udp sendData Port: "+packet.getPort()+" ip:"+packet.getAddress() + " len :" + packet.getLength() + " type:"+sendBuf.getType() );

		}
		return packet;
	}

	/**
	 * Takes the next available packet from the queue and sends it through the socket. This
	 * method is called in a loop from the packet writer thread, so there is no need to manually invoke it.
	 * <p/>
	 * In the case of any IOException, the queue is cleared and the service is shut down.
	 */
	private void writePackets(Thread thisThread) {
		try {
			// Write out packets from the queue.
			while (!done && (writerThread == thisThread)) {
				DatagramPacket packet = _nextPacket();
				if (packet != null) {

					socket.send(packet);
					Log("发送成功:"+packet.getLength() + "  "+packet.getAddress());

                }
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			// Any send failure stops the writer for good, discards the queue and shuts the service
			// down.
			if (!done) {
				done = true;
			}
			queue.clear();
			Log.e("PacketWriter", "IO异常");
			service.shutdown(true, -1);
		}
	}

	public boolean isKeepAlive() {
		return isKeepAlive;
	}

	public void stopKeepAlive() {
		this.isKeepAlive = false;
	}

}
