/*
 * Each public method names a cloud endpoint and passes the method, path, body, a signing flag and
 * the expected answer type to send. send queues a CloudRequest on the one shared queue. The
 * request serializes the body with Gson and adds the Access-Token header when signed. On a
 * response it turns the UTF-8 body into a String or a Gson-parsed object and hands it to onSuccess
 * with the HTTP status. Failures, including bodies that Gson cannot parse, go through toError,
 * which prefers the server's error object and otherwise falls back to the status and body.
 */
package com.garnorex.ble.library.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.NoCache;
import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.bean.Share;
import com.garnorex.ble.library.bean.SubscribeDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * REST client for the IoT cloud that keeps the account, the homes (one cloud device per home, its
 * mac being the mesh name and its access key the mesh password), their sharing and each home's
 * place document (the device property). Bodies are JSON; requests made for the logged-in user
 * carry the access token from BaseApplication; callbacks arrive on the main thread. A request that
 * gets no answer fails with code 1001001, a refused one with the server's code and message.
 */
public class HttpAgent {

    /** Cloud product of the virtual "home" device. */
    public static final String PRODUCT_ID = "1607d2b0c5d60a011607d2b0c5d60a01";
    private static final String HOST = "http://api.cloud.example";
    /**
     * Code given to toError's Error when Volley got no HTTP response at all.
     */
    private static final int NO_ANSWER = 1001001;
    /**
     * Gson target types for answers that are not read as raw text; STRING_MAP suits flat objects
     * such as the login answer.
     */
    private static final Type STRING_MAP = new TypeToken<Map<String, String>>() {
    }.getType();
    private static final Type DEVICE_LIST = new TypeToken<List<SubscribeDevice>>() {
    }.getType();
    private static final Type SHARE_LIST = new TypeToken<List<Share>>() {
    }.getType();
    private static final Gson gson = new Gson();
    /**
     * Created lazily by Instance under the class lock, so every caller shares one queue.
     */
    private static HttpAgent instance;

    /** One network thread: requests reach the cloud in the order they are made, so an older home push never lands last. */
    private final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1);

    private HttpAgent() {
        // The queue dispatches nothing until it is started.
        queue.start();
    }

    public static synchronized HttpAgent Instance() {
        if (instance == null) {
            instance = new HttpAgent();
        }
        return instance;
    }

    /**
     * Volley calls exactly one of the two methods per request, on its delivery thread.
     */
    public interface ResultCallback<T> {
        void onSuccess(int code, T result);

        /**
         * headers holds the failing response's headers and is empty when no response came.
         */
        void onError(Header[] headers, Error error);
    }

    /**
     * The field names match the keys of the server's error object, so Gson fills this class
     * straight from ErrorReply.
     */
    public static class Error {
        private int code;
        private String msg;

        Error(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /** Answers user_id, access_token, refresh_token, authorize and expire_in. */
    public void login(String email, String pwd, ResultCallback<Map<String, String>> callback) {
        // Unsigned, as are registration, the forgotten-password mail and token refresh, so these
        // calls work without an access token.
        send(Request.Method.POST, "/v2/user_auth", fields("email", email, "password", pwd), false, STRING_MAP, callback);
    }

    /** Used by RefreshTokenService; answers access_token, refresh_token and expire_in. */
    void refreshToken(String refreshToken, ResultCallback<Map<String, String>> callback) {
        send(Request.Method.POST, "/v2/user/token/refresh", fields("refresh_token", refreshToken), false, STRING_MAP, callback);
    }

    public void registerUserByMail(String email, String nickname, String pwd, ResultCallback<String> callback) {
        send(Request.Method.POST, "/v2/user_register", fields("email", email, "nickname", nickname, "password", pwd), false, String.class, callback);
    }

    public void forgetPasswd(String email, ResultCallback<String> callback) {
        send(Request.Method.POST, "/v2/user/password/forgot", fields("email", email), false, String.class, callback);
    }

    public void resetPassword(String newPwd, String oldPwd, ResultCallback<String> callback) {
        send(Request.Method.PUT, "/v2/user/password/reset", fields("new_password", newPwd, "old_password", oldPwd), true, String.class, callback);
    }

    public void getUserInfo(int userId, ResultCallback<String> callback) {
        send(Request.Method.GET, "/v2/user/" + userId, null, true, String.class, callback);
    }

    public void modifyUser(int userId, String nickname, ResultCallback<String> callback) {
        send(Request.Method.PUT, "/v2/user/" + userId, fields("nickname", nickname), true, String.class, callback);
    }

    public void getSubscribeList(int userId, ResultCallback<List<SubscribeDevice>> callback) {
        send(Request.Method.GET, "/v2/user/" + userId + "/subscribe/devices", null, true, DEVICE_LIST, callback);
    }

    /** Creates a home device owned by the user; answers device_id, mac and access_key. */
    public void addSubscribeDevice(String userId, String mac, String accessKey, String name, ResultCallback<String> callback) {
        send(Request.Method.POST, "/v2/user/" + userId + "/subscribe/devices",
                fields("product_id", PRODUCT_ID, "mac", mac, "access_key", accessKey, "name", name), true, String.class, callback);
    }

    /** Answers count and list[{user_id, role}]. */
    public void getSubscribeUsers(int userId, int deviceId, ResultCallback<String> callback) {
        send(Request.Method.GET, "/v2/user/" + userId + "/subscribe/devices/" + deviceId + "/users", null, true, String.class, callback);
    }

    public void unsubscribe(int userId, int deviceId, ResultCallback<String> callback) {
        send(Request.Method.DELETE, "/v2/user/" + userId + "/subscribe/devices/" + deviceId, null, true, String.class, callback);
    }

    /** Answers the place document as it was stored. */
    public void getDeviceProperty(String deviceId, ResultCallback<String> callback) {
        send(Request.Method.GET, "/v2/device/" + deviceId + "/property", null, true, String.class, callback);
    }

    public void setDeviceProperty(String deviceId, Map<String, Object> property, ResultCallback<String> callback) {
        // Gson serializes the whole property map as the request body, so its map keys become the
        // stored JSON keys.
        send(Request.Method.PUT, "/v2/device/" + deviceId + "/property", property, true, String.class, callback);
    }

    /** Shares and invitations of the user, sent or received. */
    public void getShareList(ResultCallback<List<Share>> callback) {
        send(Request.Method.GET, "/v2/share/device/list", null, true, SHARE_LIST, callback);
    }

    /** type "email" (toUser is the address) or "qrcode"; answers invite_code. */
    public void shareDevice(String type, String toUser, int deviceId, ResultCallback<String> callback) {
        // device_id goes into the JSON as a number, because fields keeps the int boxed rather than
        // turning it into text.
        send(Request.Method.POST, "/v2/share/device", fields("share_mode", type, "user", toUser, "device_id", deviceId), true, String.class, callback);
    }

    public void acceptShare(String inviteCode, ResultCallback<String> callback) {
        shareAction("accept", inviteCode, callback);
    }

    public void denyShare(String inviteCode, ResultCallback<String> callback) {
        shareAction("deny", inviteCode, callback);
    }

    public void cancelShare(String inviteCode, ResultCallback<String> callback) {
        shareAction("cancel", inviteCode, callback);
    }

    public void deleteShare(String inviteCode, ResultCallback<String> callback) {
        shareAction("delete", inviteCode, callback);
    }

    private void shareAction(String action, String inviteCode, ResultCallback<String> callback) {
        send(Request.Method.POST, "/v2/share/device/" + action, fields("invite_code", inviteCode), true, String.class, callback);
    }

    /**
     * Pairs up name and value arguments in order: fields("email", e, "password", p) gives
     * {email=e, password=p}, and insertion order is kept so the JSON keys follow the call. Names
     * must be Strings, a repeated name keeps its last value, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> fields(Object... namesAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }

    private <T> void send(int method, String path, Object body, boolean signed, Type type, ResultCallback<T> callback) {
        // Volley takes over the request from here; nothing is sent on the calling thread.
        queue.add(new CloudRequest<T>(method, path, body, signed, type, callback));
    }

    /** Turns a Volley failure into the server's {"error":{"code","msg"}} or, with no answer, 1001001. */
    private static Error toError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // No HTTP answer (timeout or no connection): the message is the Volley error's text.
        if (response == null) {
            return new Error(NO_ANSWER, String.valueOf(volleyError));
        }
        String text = text(response);
        try {
            // A body like {"error":{"code":...,"msg":...}} yields the server's own Error; anything
            // else, or an object without an error key, falls through.
            ErrorReply reply = gson.fromJson(text, ErrorReply.class);
            if (reply != null && reply.error != null) {
                return reply.error;
            }
        } catch (RuntimeException e) {
            // not a cloud error reply; the status and body are passed on below
        }
        // For example, a 502 carrying an HTML page becomes Error(502, page text).
        return new Error(response.statusCode, text);
    }

    private static String text(NetworkResponse response) {
        try {
            return new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this platform-charset fallback does not run in
            // practice.
            return new String(response.data);
        }
    }

    private static class ErrorReply {
        /**
         * Null when the body has no error key, which toError checks.
         */
        Error error;
    }

    private static class CloudRequest<T> extends JsonRequest<T> {
        private final boolean signed;
        private final Type type;
        private final ResultCallback<T> callback;
        private int statusCode;

        CloudRequest(int method, String path, Object body, boolean signed, Type type, ResultCallback<T> callback) {
            // A null body sends no content; the null listeners are unused because deliverResponse
            // and deliverError are overridden.
            super(method, HOST + path, body == null ? null : gson.toJson(body), null, null);
            this.signed = signed;
            this.type = type;
            this.callback = callback;
            // Together with NoCache in the queue, this sends every call to the network.
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            if (signed) {
                // Read on the network thread when the request runs, so a token renewed while the
                // request waited in the queue is still picked up.
                headers.put("Access-Token", BaseApplication.getApp().getAccessToken());
            }
            return headers;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            // Kept for deliverResponse, which Volley calls later on the delivery thread with only
            // the parsed value.
            statusCode = response.statusCode;
            try {
                String text = text(response);
                // String answers pass the raw body. Other answers are parsed with Gson into type,
                // and a body that does not fit becomes a ParseError that reaches deliverError and
                // then toError.
                T result = type == String.class ? (T) text : (T) gson.fromJson(text, type);
                // A null cache entry is fine because caching is off.
                return Response.success(result, null);
            } catch (RuntimeException e) {
                return Response.error(new ParseError(response));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            callback.onSuccess(statusCode, response);
        }

        @Override
        public void deliverError(VolleyError error) {
            List<Header> headers = new ArrayList<>();
            // No headers exist when no response arrived, which leaves the array empty.
            if (error.networkResponse != null && error.networkResponse.headers != null) {
                for (Map.Entry<String, String> header : error.networkResponse.headers.entrySet()) {
                    headers.add(new BasicHeader(header.getKey(), header.getValue()));
                }
            }
            // The headers go out as Apache Header objects because ResultCallback declares that
            // type.
            callback.onError(headers.toArray(new Header[headers.size()]), toError(error));
        }
    }
}
