// Stand-in for the vendor's IoT SDK class PacketEncoder (not served by any registry): only the members the tree calls; the body layout is this stand-in's own.
package io.xlink.wifi.sdk.encoder;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.global.SdkConstants;
import io.xlink.wifi.sdk.global.XlinkProperty;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Builds the packets sent to the cloud (TYPE_OUTER_*) and to LAN devices (TYPE_LOCAL_*). Each
 * packet gets the next message id, which may turn negative when the short counter wraps.
 */
public class PacketEncoder {
    private static PacketEncoder instance;
    private short messageId;

    public static synchronized PacketEncoder getInstance() {
        if (instance == null) {
            instance = new PacketEncoder();
        }
        return instance;
    }

    public EncodeBuffer doLoginBuffer(int type, String accessToken) {
        return outer(SdkConstants.TYPE_OUTER_LOGIN, (byte) type, accessToken);
    }

    public EncodeBuffer subscriptionBuffer(XDevice device, String accessKey, boolean subscribe, SubscribeDeviceListener listener) {
        return outer(SdkConstants.TYPE_OUTER_SUBSCRIPTION, device.getDeviceId(), (byte) (subscribe ? 1 : 0), accessKey);
    }

    public EncodeBuffer subscriptionBuffer(XDevice device, int accessKey, boolean subscribe, SubscribeDeviceListener listener) {
        return outer(SdkConstants.TYPE_OUTER_SUBSCRIPTION, device.getDeviceId(), (byte) (subscribe ? 1 : 0), accessKey);
    }

    public EncodeBuffer pipeBuffer(XDevice device, byte pipeID, byte[] data, SendPipeListener listener, int timeOut) {
        return pipeBuffer(device.getDeviceId(), pipeID, data, listener, timeOut);
    }

    public EncodeBuffer pipeBuffer(int deviceId, byte pipeID, byte[] data, SendPipeListener listener, int timeOut) {
        return outer(SdkConstants.TYPE_OUTER_PIPE, deviceId, pipeID, data);
    }

    /** Answers the cloud's pipe message msgId, under that same id. */
    public EncodeBuffer pipeBufferResponse(int deviceId, short msgId, byte responseCode, int timeOut) {
        return encode(SdkConstants.TYPE_OUTER_PIPE_SYNC, null, 0, msgId, deviceId, responseCode);
    }

    public EncodeBuffer pingBuffer() {
        return outer(SdkConstants.TYPE_OUTER_PING);
    }

    public EncodeBuffer setPassWord(XDevice device, String oldPassword, String newPassword) {
        return outer(SdkConstants.TYPE_OUTER_SETPWD, device.getDeviceId(), oldPassword, newPassword);
    }

    public EncodeBuffer disconnectBuffer(byte status) {
        return outer(SdkConstants.TYPE_OUTER_DISCONNECT, status);
    }

    public EncodeBuffer probeDevice(XDevice device, int probeFlag) {
        return outer(SdkConstants.TYPE_OUTER_PROBE, device.getDeviceId(), (byte) probeFlag);
    }

    /** DataPoint holds no value here, so only the number of points is sent. */
    public EncodeBuffer setDataPointBuffer(XDevice device, List<DataPoint> points) {
        return outer(SdkConstants.TYPE_OUTER_SET, device.getDeviceId(), (byte) points.size());
    }

    public EncodeBuffer setLocalPassWord(XDevice device, String oldPassword, String newPassword) {
        return local(SdkConstants.TYPE_LOCAL_SPW, device.getAddress(), (short) device.getSessionId(), oldPassword, newPassword);
    }

    public EncodeBuffer setLocalAccessKey(XDevice device, int accessKey) {
        return local(SdkConstants.TYPE_LOCAL_SPW, device.getAddress(), (short) device.getSessionId(), accessKey);
    }

    public EncodeBuffer setDataPointLocalBuffer(XDevice device, List<DataPoint> points) {
        return local(SdkConstants.TYPE_LOCAL_SET, device.getAddress(), (short) device.getSessionId(), (byte) points.size());
    }

    public EncodeBuffer pingLocalBuffer(XDevice device) {
        return local(SdkConstants.TYPE_LOCAL_PING, device.getAddress(), (short) device.getSessionId());
    }

    public EncodeBuffer handshakeBuffer(XDevice device, String password) {
        return local(SdkConstants.TYPE_LOCAL_HANDSHAKE, device.getAddress(), device.getMacAddress(), password);
    }

    public EncodeBuffer handshakeBuffer(XDevice device, int accessKey) {
        return local(SdkConstants.TYPE_LOCAL_HANDSHAKE, device.getAddress(), device.getMacAddress(), accessKey);
    }

    /** Scan by product id, to the LAN broadcast address. */
    public EncodeBuffer scanBuffer(int scanType, String productId) {
        return local(SdkConstants.TYPE_LOCAL_SCAN, broadcast(), (byte) scanType, productId);
    }

    /** Scan by MAC, to the LAN broadcast address since the device's own address may be stale. */
    public EncodeBuffer scanBuffer(XDevice device, int scanType) {
        return local(SdkConstants.TYPE_LOCAL_SCAN, broadcast(), (byte) scanType, device.getMacAddress());
    }

    public EncodeBuffer pipeLocalBuffer(XDevice device, byte pipeId, byte[] data) {
        return local(SdkConstants.TYPE_LOCAL_PIPE, device.getAddress(), (short) device.getSessionId(), pipeId, data);
    }

    public EncodeBuffer getDeviceSubKey(XDevice device, int accessKey) {
        return local(SdkConstants.TYPE_LOCAL_GETSUBKEY, device.getAddress(), (short) device.getSessionId(), accessKey);
    }

    private synchronized short nextMessageId() {
        return ++messageId;
    }

    private EncodeBuffer outer(int type, Object... fields) {
        return encode(type, null, 0, nextMessageId(), fields);
    }

    private EncodeBuffer local(int type, InetAddress address, Object... fields) {
        return encode(type, address, XlinkProperty.DEVICE_PORT, nextMessageId(), fields);
    }

    /**
     * The fixed header MessageHeader reads (type in the high nibble, XlinkProperty.VERSION in the
     * low 3 bits, then the body length in 4 big-endian bytes), then the body: the message id and
     * each field (Integer 4 bytes, Short 2, Byte 1, String with a 2-byte length, byte[] as is).
     */
    private EncodeBuffer encode(int type, InetAddress address, int port, short msgId, Object... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        try {
            out.writeShort(msgId);
            for (Object field : fields) {
                if (field instanceof Integer) {
                    out.writeInt((Integer) field);
                } else if (field instanceof Short) {
                    out.writeShort((Short) field);
                } else if (field instanceof Byte) {
                    out.writeByte((Byte) field);
                } else if (field instanceof String) {
                    out.writeUTF((String) field);
                } else {
                    out.write((byte[]) field);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer buff = ByteBuffer.allocate(SdkConstants.LENGTH_HEADER + body.size());
        buff.put((byte) (type << 4 | XlinkProperty.VERSION)).putInt(body.size()).put(body.toByteArray());
        EncodeBuffer buffer = new EncodeBuffer(type, buff, address, port);
        buffer.setMeesagId(String.valueOf(msgId));
        return buffer;
    }

    private static InetAddress broadcast() {
        try {
            return InetAddress.getByAddress(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
