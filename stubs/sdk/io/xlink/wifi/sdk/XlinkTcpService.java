// Stand-in for the vendor's IoT SDK class XlinkTcpService (not served by any registry): only the members the tree calls.
package io.xlink.wifi.sdk;

import io.xlink.wifi.sdk.encoder.SendTask;
import io.xlink.wifi.sdk.tcp.PacketWriter;

/**
 * The cloud side of the SDK: it exists from XlinkAgent.login() until the session ends (stop or
 * disconnect), and is logged in once the cloud accepted the login.
 */
public class XlinkTcpService {
    static XlinkTcpService instance;
    boolean login;

    /** null while no cloud session was started. */
    public static XlinkTcpService getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return login;
    }

    /** Hands the packet to the cloud connection's writer, which registers it for its reply. */
    public void sendPacket(SendTask task) {
        PacketWriter.getInstance().workerThreadSendPacket(task);
    }
}
