/*
 * Holds the integer codes shared across the SDK: server result codes, scan modes, local and cloud
 * packet type numbers with their fixed lengths, and socket event notifications. Nothing here is
 * computed, and each value is a compile-time constant that callers compare against or read.
 */
package io.xlink.wifi.sdk.global;

/**
 * 常量集合
 */
public final class SdkConstants {

    /**
     * The private constructor stops instantiation, so the class serves only as a holder for static
     * constants.
     */
    private SdkConstants() {
    }

    /**
     * 服务器返回的结果码
     */
    public static final int SERVER_CODE_SUCCEED = 0;
    public static final int SERVER_CODE_INVALID_PARAM = 1;
    public static final int SERVER_CODE_INVALID_KEY = 2;
    public static final int SERVER_CODE_UNAVAILABLE_ID = 3;
    public static final int SERVER_CODE_SERVER_ERROR = 4;

    /**
     * These two scan modes reuse the values 1 and 2 that the server result codes also use, so a
     * bare int cannot be told apart without knowing which set it came from.
     */
    public static final int SCNA_MAC = 1;
    public static final int SCNA_PRODUCT = 2;

    /**
     * 消息类型
     */
    public static final int PACKET_TYPE_UDP = 1;
    public static final int PACKET_TYPE_TCP = 2;

    /**
     * 局域网数据包消息头字段长度
     */
    public static final int LENGTH_HEADER = 5;

    /**
     * 局域网数据包编号
     */
    public static final int TYPE_LOCAL_SCAN = 1;
    public static final int TYPE_LOCAL_HANDSHAKE = 2;
    public static final int TYPE_LOCAL_PROBE = 3;
    public static final int TYPE_LOCAL_SET = 4;
    public static final int TYPE_LOCAL_SYNC = 5;
    /**
     * The local type numbers skip 6 and 10, so code that walks or indexes by type cannot assume a
     * dense range.
     */
    public static final int TYPE_LOCAL_GETSUBKEY = 7;
    public static final int TYPE_LOCAL_PIPE = 8;
    public static final int TYPE_LOCAL_SPW = 9;
    public static final int TYPE_LOCAL_SETACK = 11;

    /**
     * 局域网数据包固定长度
     */
    public static final int LENGTH_LOCAL_SET = 5;//设备配网

    public static final int LENGTH_LOCAL_SCAN = 4;//扫描
    public static final int LENGTH_LOCAL_HANDSHAKE = 22;//握手
    public static final int LENGTH_LOCAL_GETSUBKEY = 20;//分配subkey
    public static final int LENGTH_LOCAL_PROBE = 3;//探测
    public static final int LENGTH_LOCAL_PIPE = 5;//透传
    /**
     * A pipe reply's fixed length is shorter than the request's LENGTH_LOCAL_PIPE (3 versus 5), so
     * the request and the reply each need their own length.
     */
    public static final int LENGTH_LOCAL_response_PIPE = 3; //透传回应
    public static final int LENGTH_LOCAL_SETPWD = 37;  //设置账户密码
    public static final int LENGTH_LOCAL_SETACK = 9;

    /**
     * TCP相关事件
     */
    public static final int TCP_CONNECT_SUCCEED = 4;
    public static final int TCP_CONNECT_FAIL = 5;
    public static final int TCP_DISCONNECT = 6;

    /**
     * 与服务器交互的数据包编号
     */
    public static final int TYPE_OUTER_LOGIN = 0x01;
    public static final int TYPE_OUTER_SET = 0x03;
    public static final int TYPE_OUTER_SYNC = 0x04;
    public static final int TYPE_OUTER_SETPWD = 0x05;
    public static final int TYPE_OUTER_PIPE = 0x07;
    public static final int TYPE_OUTER_PIPE_SYNC = 0x08;
    public static final int TYPE_OUTER_SUBSCRIPTION = 0x09;
    public static final int TYPE_OUTER_PROBE = 0x0a;
    public static final int TYPE_OUTER_EVENT = 0x0c;
    public static final int TYPE_OUTER_PING = 0x0d;
    public static final int TYPE_OUTER_DISCONNECT = 0x0e;

    /**
     * 包体固定长度
     */
    public static final int LENGTH_OUTER_PIPE_SYNC = 7;
    public static final int LENGTH_OUTER_PIPE_RESPONSE = 7;
    public static final int LENGTH_OUTER_PROBE = 7;
    public static final int LENGTH_OUTER_LOGIN = 10;
    public static final int LENGTH_OUTER_SETPWD = 39;
    public static final int LENGTH_OUTER_DISCONNECT = 1;
    public static final int LENGTH_OUTER_SUBSCRIPTION = 53;
    public static final int LENGTH_OUTER_PIPE = 7;
    public static final int LENGTH_OUTER_SET = 7;


    /**
     * UDP绑定端口相关事件通知
     */
    public static final int UDP_BIND_SUCCEED = 1;
    public static final int UDP_BIND_FAIL = 2;
    public static final int UDP_DISCONNECT = 3;
    /**
     * HTTP_TASK_MSGID lies outside the 1 to 6 range of the socket event codes, which keeps it
     * distinct from all of them.
     */
    public static final int HTTP_TASK_MSGID = 999;

    /**
     * ping
     */
    public static final int TYPE_LOCAL_PING = 0x0d;
    public static final int LENGTH_LOCAL_PING = 2;
    /**
     * bye bye
     */
    public static final int TYPE_LOCAL_BYEBYE = 0x0e;
    public static final int LENGTH_LOCAL_BYEBYE = 2;
}
