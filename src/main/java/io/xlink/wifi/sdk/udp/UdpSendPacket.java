/*
 * Builds local UDP requests for a device: each method asks the PacketEncoder singleton for an
 * EncodeBuffer, wraps it in a SendTask together with any listener and wait value, and hands the
 * task to the XlinkUdpService singleton for sending. Methods that return an int give back the
 * message id read from the buffer once it has been queued, so callers can match later replies or
 * callbacks to the request. The class holds no state beyond its own lazily created instance.
 */
package io.xlink.wifi.sdk.udp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkUdpService;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.encoder.EncodeBuffer;
import io.xlink.wifi.sdk.encoder.PacketEncoder;
import io.xlink.wifi.sdk.encoder.SendTask;
import io.xlink.wifi.sdk.event.BaseListener;
import io.xlink.wifi.sdk.event.HandshakeWithDeviceListener;
import io.xlink.wifi.sdk.global.SdkConstants;
import io.xlink.wifi.sdk.listener.GetSubscribeKeyListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDataPointListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.List;

public class UdpSendPacket {

	private static UdpSendPacket instance = null;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UdpSendPacket getInstance() {
		if (instance == null) {
			instance = new UdpSendPacket();
		}
		return instance;
	}

	/**
	 * Both key strings go to the encoder unchanged; the listener is attached to the task so a
	 * reply can be reported back.
	 */
	public int sendLocalPassWord(XDevice device, String oldKey, String newkey, SetDeviceAccessKeyListener listener) {
		EncodeBuffer buffer = PacketEncoder.getInstance().setLocalPassWord(device,oldKey,newkey);
		SendTask task  = new SendTask(buffer,listener);
		XlinkUdpService.getInstance().sendPacket(task);
        return buffer.getIntMeeesagId();
	}

	public int sendLocalAccessKey(XDevice device, int newkey, SetDeviceAccessKeyListener listener) {
		EncodeBuffer buffer = PacketEncoder.getInstance().setLocalAccessKey(device,newkey);
		SendTask task  = new SendTask(buffer,listener);
		XlinkUdpService.getInstance().sendPacket(task);
		return buffer.getIntMeeesagId();
	}


	//发送数据
	public int sendSetDataPoint(XDevice device,List<DataPoint> list, SetDataPointListener listener) {
		EncodeBuffer buffer = PacketEncoder.getInstance().setDataPointLocalBuffer(device, list);
		SendTask task  = new SendTask(buffer,listener);
		XlinkUdpService.getInstance().sendPacket(task);
        return buffer.getIntMeeesagId();
	}
	
	public void sendPing(XDevice device) {	
		EncodeBuffer buffer = PacketEncoder.getInstance().pingLocalBuffer(device);
		// Built with the buffer alone and no listener, so no result is reported back for a ping.
		SendTask task = new SendTask(buffer);
		XlinkUdpService.getInstance().sendPacket(task);
	}

	
	public void sendHandShake(XDevice device,String password , HandshakeWithDeviceListener listener,int timeout){		
		EncodeBuffer buffer = PacketEncoder.getInstance().handshakeBuffer(device,password);
		// The caller's timeout is passed as the task's third argument.
		SendTask task = new SendTask(buffer, listener, timeout);
		XlinkUdpService.getInstance().sendPacket(task);
	}

	public void sendHandShake(XDevice device, int accessKey , HandshakeWithDeviceListener listener,int timeout){
		EncodeBuffer buffer = PacketEncoder.getInstance().handshakeBuffer(device, accessKey);
		SendTask task = new SendTask(buffer, listener, timeout);
		XlinkUdpService.getInstance().sendPacket(task);
	}


	public void sendScanByPid(String pid) {
		EncodeBuffer buffer = PacketEncoder.getInstance().scanBuffer(SdkConstants.SCNA_PRODUCT, pid);
        // The product-scan flag is set on the buffer before the task is built and queued.
        buffer.isProduct_scan = true;
		SendTask task  = new SendTask(buffer);

		XlinkUdpService.getInstance().sendPacket(task);
	}

	public void sendScanByMac(XDevice device, BaseListener listener) {
		EncodeBuffer buffer = PacketEncoder.getInstance().scanBuffer(device,SdkConstants.SCNA_MAC);
        // The device and message id are set on the buffer after the task is created but before it
        // is queued.
        SendTask task  = new SendTask(buffer,listener,2);
		buffer.setDevice(device);
		// The message id is the device MAC address with "1" appended, so a MAC of "AABB" yields
		// "AABB1".
		buffer.setMeesagId(device.getMacAddress()+"1");
		XlinkUdpService.getInstance().sendPacket(task);
	}

    public int sendPipe(XDevice device, byte pipeId, byte[] data, int duration, SendPipeListener listener) {
        EncodeBuffer buffer = PacketEncoder.getInstance().pipeLocalBuffer(device, pipeId, data);
        // The duration goes into the same third task argument that the handshake methods use for
        // their timeout.
        SendTask task  = new SendTask(buffer,listener,duration);
        XlinkUdpService.getInstance().sendPacket(task);
        return buffer.getIntMeeesagId();
    }
    
    public int sendGetDeviceSubKey(XDevice device,int accessKey, GetSubscribeKeyListener listener) {
        EncodeBuffer buffer = PacketEncoder.getInstance().getDeviceSubKey(device,accessKey);
        SendTask task  = new SendTask(buffer,listener);
        XlinkUdpService.getInstance().sendPacket(task);
        return buffer.getIntMeeesagId();
    }


	private void Log(String msg){
		MyLog.e("UDPSend",msg);
	}
}
