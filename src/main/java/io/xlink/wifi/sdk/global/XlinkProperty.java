/*
 * Holds the connection settings the SDK reads: server host, ports, keep-alive and control
 * timeouts, and the TCP connection mode. Most fields are public and non-final, so callers can
 * change them at runtime.
 */
package io.xlink.wifi.sdk.global;

/**
 * 配置选项
 * <p/>
 * 包括服务器地址
 */
public class XlinkProperty {

    public static final int VERSION = 3;

    public static String ADDRESS = "gateway.example";

    /**
     * TCP端口号
     */
    public static int TCP_PORT = 23778;
    public static int TCP_SSL_PORT = 23779;
    public static int TCP_HTTP_PORT = 80;

    /**
     * 服务器发送心跳包的周期
     */
    public static int KEEPALIVE_SERVER_TIMEOUT = 3 * 60;

    /**
     * 设备端口号
     */
    public static int DEVICE_PORT = 5987;

    /**
     * APP端口号，0代表系统自动分配
     */
    public static int APP_PORT = 0;

    /**
     * 设备接收心跳包的超时时间
     */
    public static int KEEPALIVE_DEVICE_TIMEOUT = 100;

    public static final int TCP_TYPE_AUTO = 1;
    /**
     * TCP连接方式
     */
    public static int TCP_TYPE = XlinkProperty.TCP_TYPE_NORMAL;

    public static final int TCP_TYPE_NORMAL = 2;

    public static final int TCP_TYPE_HTTP = 3;

    public static final int TCP_TYPE_SSL = 4;

    public static boolean RECONNECT = false;

    /**
     * 局域网控制超时时间
     */
    public static int LOCA_TIMEOUT = 5;
    /**
     * 云端控制超时时间
     */
    public static int CLOUD_TIMEOUT = 7;

    /**
     * Builds an HTTP CONNECT request from ADDRESS as it stands at call time, with port 80 written
     * literally in both the request line and the Host header, and the trailing blank line ends the
     * headers.
     */
    public static final String getHttpHead() {
        return "CONNECT " + XlinkProperty.ADDRESS + ":80" + " HTTP/1.1\r\n" + "Host: " + XlinkProperty.ADDRESS + ":80\r\n\r\n";
    }
}
