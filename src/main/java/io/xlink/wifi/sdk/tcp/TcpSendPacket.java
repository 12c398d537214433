/*
 * Turns SDK requests such as login, device subscription, pipe data, pipe replies, access-key
 * changes, probes, data points, ping and disconnect into encoded packets and hands them on for
 * sending. Most methods ask the shared PacketEncoder for an EncodeBuffer, wrap it in a SendTask
 * with the caller's listener and sometimes a timeout, and pass it to XlinkTcpService.sendPacket.
 * Login and disconnect go to PacketWriter instead, and sendPing only returns its task. Methods
 * that return an int return the buffer's message id so callers can match later replies.
 */
package io.xlink.wifi.sdk.tcp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkTcpService;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.encoder.EncodeBuffer;
import io.xlink.wifi.sdk.encoder.PacketEncoder;
import io.xlink.wifi.sdk.encoder.SendTask;
import io.xlink.wifi.sdk.event.BaseListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDataPointListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.util.MyLog;
import io.xlink.wifi.sdk.util.XTUtils;

import java.util.List;

public class TcpSendPacket {
    private static TcpSendPacket instance;

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static TcpSendPacket getInstance() {
        if (instance == null) {
            instance = new TcpSendPacket();
        }
        return instance;
    }

    public void sendRegister(String nickName, String email, String password, final BaseListener
            listener) {

    }

    /**
     * A null or empty access token makes this return without sending anything and without calling
     * the listener. The buffer's message id is fixed to "1", and the task goes to PacketWriter's
     * workerThreadSendPacket rather than through XlinkTcpService.
     */
    public void doLogin(int type, String accessToken, final BaseListener listener, int timeOut) {
        if (accessToken == null || "".equals(accessToken)) {
            return;
        }
        EncodeBuffer buffer = PacketEncoder.getInstance()
                .doLoginBuffer(type, accessToken);
        buffer.setMeesagId("1");

        SendTask task = new SendTask(buffer, listener, timeOut);
        PacketWriter.getInstance().workerThreadSendPacket(task);
    }

    /**
     * subscription device need access key
     *
     * @param device
     * @param listener
     */
    public void subscriptionDevice(XDevice device, String accessKey, final
    SubscribeDeviceListener listener) {

        // The true flag makes this a subscribe request; unsubscribeDevice builds the same buffer
        // with false.
        EncodeBuffer buffer = PacketEncoder.getInstance().subscriptionBuffer(device, accessKey,
                true, listener);
        SendTask task = new SendTask(buffer, listener);
        XlinkTcpService.getInstance().sendPacket(task);
    }

    /**
     * Same as the String overload but with a numeric access key; the key's type picks which
     * subscriptionBuffer overload runs.
     */
    public void subscriptionDevice(XDevice device, int accessKey, final SubscribeDeviceListener
            listener) {
        EncodeBuffer buffer = PacketEncoder.getInstance().subscriptionBuffer(device, accessKey,
                true, listener);
        SendTask task = new SendTask(buffer, listener);
        XlinkTcpService.getInstance().sendPacket(task);
    }


    public void unsubscribeDevice(XDevice device, String accessKey, final
    SubscribeDeviceListener listener) {

        EncodeBuffer buffer = PacketEncoder.getInstance().subscriptionBuffer(device, accessKey,
                false, listener);
        SendTask task = new SendTask(buffer, listener);
        XlinkTcpService.getInstance().sendPacket(task);

    }

    public void unsubscribeDevice(XDevice device, int accessKey, final SubscribeDeviceListener
            listener) {


        EncodeBuffer buffer = PacketEncoder.getInstance().subscriptionBuffer(device, accessKey,
                false, listener);
        SendTask task = new SendTask(buffer, listener);
        XlinkTcpService.getInstance().sendPacket(task);

    }

    /**
     * The timeout goes both to the encoder and to the task, and the returned message id lets the
     * caller pair this send with its reply.
     */
    public int sendPipe(XDevice device, byte pipeID, byte[] data,
                        final SendPipeListener listener, int timeOut) {

        EncodeBuffer buffer = PacketEncoder.getInstance().pipeBuffer(device, pipeID, data, listener,
                timeOut);
        SendTask task = new SendTask(buffer, listener, timeOut);
        XlinkTcpService.getInstance().sendPacket(task);
        return buffer.getIntMeeesagId();
    }

    /**
     * Addresses the device by id alone; here the timeout is passed only to the encoder, and the
     * task is built with the listener and no timeout.
     */
    public int sendPipe(int deviceId, byte pipeID, byte[] data,
                        final SendPipeListener listener, int timeOut) {

        EncodeBuffer buffer = PacketEncoder.getInstance().pipeBuffer(deviceId, pipeID, data,
                listener, timeOut);
        SendTask task = new SendTask(buffer, listener);
        XlinkTcpService.getInstance().sendPacket(task);
        return buffer.getIntMeeesagId();
    }

    /**
     * Answers a pipe message from a device by echoing its msgId with a response code; the task
     * carries a null listener.
     */
    public int syncPipeResponse(int deviceId, short msgId, byte responseCode, int timeOut) {

        EncodeBuffer buffer = PacketEncoder.getInstance().pipeBufferResponse
                (deviceId, msgId, responseCode, timeOut);
        SendTask task = new SendTask(buffer, null);
        XlinkTcpService.getInstance().sendPacket(task);
        return buffer.getIntMeeesagId();
    }

    /**
     * Only builds the ping task; sending it is left to the caller.
     */
    public SendTask sendPing() {

        EncodeBuffer buffer = PacketEncoder.getInstance().pingBuffer();

        return new SendTask(buffer);
    }

    /**
     * Encodes a change of the device's access password from oldPWD to newPWD and returns the
     * buffer's message id.
     */
    public int sendSetPWD(XDevice device, String oldPWD, String newPWD,
                          SetDeviceAccessKeyListener listener, int timeOut) {
        EncodeBuffer buffer = PacketEncoder.getInstance().setPassWord(device, oldPWD, newPWD);
        SendTask task = new SendTask(buffer, listener, timeOut);
        XlinkTcpService.getInstance().sendPacket(task);
        return buffer.getIntMeeesagId();
    }

    /**
     * The status is narrowed to a byte, so only its low 8 bits are encoded; for example, 257
     * becomes 1. The send runs inside a Runnable handed to XTUtils.postToWorkerThread and calls
     * PacketWriter.sendTcpData directly.
     */
    public void sendDisconnect(int status) {
        EncodeBuffer buffer = PacketEncoder.getInstance().disconnectBuffer((byte) status);
        // Declared final so the anonymous Runnable below can capture it.
        final SendTask task = new SendTask(buffer);
        XTUtils.postToWorkerThread(new Runnable() {

            @Override
            public void run() {
                PacketWriter.getInstance().sendTcpData(task);
            }
        });
    }

    public void sendProbe(XDevice device, int probeFlag, BaseListener listener, int timeout) {

        EncodeBuffer buffer = PacketEncoder.getInstance().probeDevice(device, probeFlag);
        SendTask task = new SendTask(buffer, listener, timeout);
        XlinkTcpService.getInstance().sendPacket(task);
    }

    private void Log(String msg) {
        MyLog.e("TCPSend", msg);
    }

    /**
     * Encodes the whole list of data points for the device into one packet and returns its message
     * id; the task is built without a timeout.
     */
    public int sendSetDataPoint(XDevice device, List<DataPoint>
            points, SetDataPointListener listener) {

        EncodeBuffer buffer = PacketEncoder.getInstance()
                .setDataPointBuffer(device, points);
        SendTask task = new SendTask(buffer, listener);
        XlinkTcpService.getInstance().sendPacket(task);
        return buffer.getIntMeeesagId();
    }

}
