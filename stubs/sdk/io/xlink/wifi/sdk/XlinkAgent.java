// Stand-in for the vendor's IoT SDK class XlinkAgent (not served by any registry): only the members the tree calls.
// The cloud (CM) session is kept over HTTP with the CM server set by setCMServer: a login with the
// account's user id and authorize key, then a poll for the events the cloud queues for the account.
package io.xlink.wifi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.global.XlinkProperty;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.sdk.util.XTUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the SDK: the local (LAN) side is started with start(), the cloud session with
 * login(); listeners hear about both on the main thread. While logged in, the events the cloud
 * pushes arrive as onEventNotify, and a login of the account elsewhere as onDisconnect(3).
 */
public class XlinkAgent {
    /** onLogin/onDisconnect code when the CM server does not answer. */
    private static final int NO_ANSWER = -1;
    private static final int POLL_INTERVAL = 300;
    private static final int TIMEOUT = 5000;
    private static XlinkAgent instance;

    /** True until start(), and again after stop(). */
    public boolean isStop = true;
    private boolean connectedLocal;
    private volatile boolean online;
    private Thread poller;
    /** Counts stop() calls, so that a login answered after a stop is dropped. */
    private int stops;
    /** Tells this client apart from others logged in with the same account. */
    private final String client = UUID.randomUUID().toString();
    private final List<XlinkNetListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Starts the SDK afresh for the application: a previous agent is stopped. */
    public static synchronized void init(Context context) {
        XTUtils.mContext = context;
        if (instance != null) {
            instance.stop();
        }
        instance = new XlinkAgent();
    }

    public static void setCMServer(String host, int port) {
        XlinkProperty.ADDRESS = host;
        XlinkProperty.TCP_PORT = port;
    }

    public static synchronized XlinkAgent getInstance() {
        if (instance == null) {
            instance = new XlinkAgent();
        }
        return instance;
    }

    public void addXlinkListener(XlinkNetListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(XlinkNetListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        isStop = false;
        connectedLocal = true;
        post(new Callback() {
            @Override
            void to(XlinkNetListener listener) {
                listener.onStart(0);
            }
        });
    }

    /** Ends the local side and the cloud session. */
    public synchronized void stop() {
        isStop = true;
        connectedLocal = false;
        online = false;
        stops++;
        XlinkTcpService.instance = null;
    }

    public boolean isConnectedLocal() {
        return connectedLocal;
    }

    public boolean isConnectedOuterNet() {
        return online;
    }

    /** Logs in to the cloud in the background; the answer is onLogin(0) or the cloud's error code. */
    public void login(final int appId, final String authKey) {
        final int stopsBefore;
        synchronized (this) {
            stopsBefore = stops;
            if (XlinkTcpService.instance == null) {
                XlinkTcpService.instance = new XlinkTcpService();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    JSONObject reply = request("POST", "/cm/login",
                            new JSONObject().put("user_id", appId).put("authorize", authKey).put("client", client));
                    code = reply.has("error") ? reply.getJSONObject("error").getInt("code") : 0;
                } catch (IOException | JSONException e) {
                    code = NO_ANSWER;
                }
                loggedIn(code, stopsBefore);
            }
        }).start();
    }

    private synchronized void loggedIn(final int code, int stopsBefore) {
        if (stops != stopsBefore) {
            return;
        }
        online = code == 0;
        if (XlinkTcpService.instance != null) {
            XlinkTcpService.instance.login = online;
        }
        if (online && poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            });
            poller.start();
        }
        post(new Callback() {
            @Override
            void to(XlinkNetListener listener) {
                listener.onLogin(code);
            }
        });
    }

    /** Asks the CM server for the account's events while the session lasts. */
    private void poll() {
        while (true) {
            synchronized (this) {
                if (!online) {
                    poller = null;
                    return;
                }
            }
            int disconnect;
            try {
                JSONObject reply = request("GET", "/cm/poll?client=" + client, null);
                disconnect = reply.getInt("disconnect");
                JSONArray events = reply.optJSONArray("events");
                for (int i = 0; events != null && i < events.length(); i++) {
                    final EventNotify notify = new EventNotify();
                    notify.messageType = events.getJSONObject(i).getInt("type");
                    notify.notifyData = events.getJSONObject(i).getString("data").getBytes("UTF-8");
                    post(new Callback() {
                        @Override
                        void to(XlinkNetListener listener) {
                            listener.onEventNotify(notify);
                        }
                    });
                }
            } catch (IOException | JSONException e) {
                disconnect = NO_ANSWER;
            }
            if (disconnect != 0) {
                disconnected(disconnect);
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized void disconnected(final int code) {
        if (!online) {
            return;
        }
        online = false;
        XlinkTcpService.instance = null;
        post(new Callback() {
            @Override
            void to(XlinkNetListener listener) {
                listener.onDisconnect(code);
            }
        });
    }

    private JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http", XlinkProperty.ADDRESS, XlinkProperty.TCP_PORT, path)
                .openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(text.toString("UTF-8"));
    }

    private abstract static class Callback {
        abstract void to(XlinkNetListener listener);
    }

    private void post(final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (XlinkNetListener listener : listeners) {
                    callback.to(listener);
                }
            }
        });
    }
}
