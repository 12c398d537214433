// Stand-in for the vendor's IoT cloud that the app reaches through HttpAgent (REST: accounts, home
// devices, subscriptions, place documents, shares), through XlinkAgent (CM login and pushed event
// notifications) and for the app-version check service MainActivity asks. One in-memory HTTP server
// on the loopback address; the app's URLs stay unchanged because start() points the JVM proxy
// (http.proxyHost/http.proxyPort) at it, so it sees every request's absolute URI and matches on the path.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudStandIn {

    public static final int BAD_PARAM = 4001001, EMAIL_USED = 4001006, WRONG_PASSWORD = 4001007,
            SHARE_CLOSED = 4001035, BAD_AUTHORIZE = 4031001, NOT_ALLOWED = 4031002, BAD_TOKEN = 4031003,
            ALREADY_SHARED = 4031009, NO_SUCH_REQUEST = 4040000, NO_DEVICE = 4041010, UNKNOWN_USER = 4041011,
            NO_PROPERTY = 4041012, NO_SHARE = 4041013;
    /** Event types pushed to the CM client: a share of the user cancelled, a shared home's document changed. */
    public static final int EVENT_SHARE_CANCELLED = 3, EVENT_PROPERTY_CHANGED = 5;

    private static class User {
        int id;
        String email, nickname, password, authorize, client;
        /** false while the account waits for activation (its first successful login stands for the mail's link). */
        boolean activated;
        final List<JsonObject> events = new ArrayList<>();
    }

    private static class Home {
        int id, accessKey;
        String mac, name, productId, property;
        final Map<Integer, Integer> roles = new LinkedHashMap<>();
    }

    private static class Token {
        final int userId;
        final long expiry;

        Token(int userId, long expiry) {
            this.userId = userId;
            this.expiry = expiry;
        }
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Home> homes = new LinkedHashMap<>();
    private final Map<String, JsonObject> shares = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Set<String> kickedClients = new HashSet<>();
    private final List<String> mails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextDeviceId = 10001, tokenLifetime = 7200;
    private String appVersion = "", appContent = "";
    private HttpServer server;

    // ---- test API ----

    /** Starts on a free loopback port, points the JVM proxy at it and returns the port. */
    public synchronized int start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /**
     * Not synchronized: the server's dispatcher may be waiting for this object to answer a request. The proxy
     * setting stays, so a late request from the app is refused on this machine instead of leaving it.
     */
    public void stop() {
        server.stop(0);
    }

    /** The version the update check reports; a client older than it is told to upgrade (code "1"). */
    public synchronized void setAppVersion(String version, String content) {
        appVersion = version;
        appContent = content;
    }

    /** Makes an account (usable at once, activated by its first login) and returns its user id. */
    public synchronized int register(String email, String nickname, String password) {
        return register(object("email", email, "nickname", nickname, "password", password)).get("user_id").getAsInt();
    }

    public synchronized int userId(String email) {
        return byEmail(email).id;
    }

    /** Makes a home device owned by the user, as the app's first login does; returns the device id. */
    public synchronized int addHome(String email, String productId, String meshName, String meshPassword) {
        return addHome(byEmail(email), object("product_id", productId, "mac", meshName, "access_key", meshPassword, "name", "Home"))
                .get("device_id").getAsInt();
    }

    /** The stored place document of a home device, or null. */
    public synchronized String property(int deviceId) {
        return home(deviceId).property;
    }

    /** The home devices the user is subscribed to, as the app gets them (JSON array). */
    public synchronized String homes(String email) {
        return subscribeList(byEmail(email)).toString();
    }

    /** The shares sent or received by the user, as the app gets them (JSON array). */
    public synchronized String shares(String email) {
        return shareList(byEmail(email)).toString();
    }

    /**
     * Any request made as the given user (null: no user), e.g. call("b@x.y", "POST", "/v2/share/device",
     * "{\"share_mode\":\"email\",\"user\":\"a@x.y\",\"device_id\":10001}"); returns the answer, or
     * throws an IllegalStateException with "code msg".
     */
    public synchronized String call(String email, String method, String path, String body) {
        try {
            int query = path.indexOf('?');
            return text(answer(method, query < 0 ? path : path.substring(0, query), body == null ? "" : body,
                    query < 0 ? "" : path.substring(query + 1), email == null ? null : byEmail(email)));
        } catch (Failure failure) {
            throw new IllegalStateException(failure.code + " " + failure.getMessage());
        }
    }

    /** Queues an event for the user's CM client. */


    /** Ends the user's CM session as a login elsewhere does: the client is told disconnect code 3. */
    public synchronized void kickOut(String email) {
        User user = byEmail(email);
        kickedClients.add(user.client);
        user.client = null;
    }

    /** Mails sent so far, "address: subject". */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        synchronized (this) {
            try {
                String query = exchange.getRequestURI().getRawQuery();
                reply = text(answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        read(exchange.getRequestBody()), query == null ? "" : query, exchange.getRequestHeaders().getFirst("Access-Token")));
            } catch (Failure failure) {
                status = failure.code / 10000;
                reply = "{\"error\":" + object("code", failure.code, "msg", failure.getMessage()) + "}";
            } catch (RuntimeException e) {
                status = 400;
                reply = "{\"error\":" + object("code", BAD_PARAM, "msg", "bad request: " + e) + "}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** caller: the access token sent with the request, or the User a test call is made as. */
    private Object answer(String method, String path, String body, String query, Object caller) {
        StringBuilder route = new StringBuilder(method).append(" ");
        List<Integer> ids = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.matches("-?\\d+")) {
                ids.add(Integer.parseInt(part));
                route.append("/{}");
            } else if (!part.isEmpty()) {
                route.append('/').append(part);
            }
        }
        JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        Map<String, String> parameters = parameters(query);
        switch (route.toString()) {
            case "POST /v2/user_register":
                return register(in);
            case "POST /v2/user_auth": {
                User user = byEmail(text(in, "email"));
                if (!user.password.equals(text(in, "password"))) {
                    throw new Failure(WRONG_PASSWORD, "password error");
                }
                user.activated = true;
                String refresh = token();
                refreshTokens.put(refresh, user.id);
                JsonObject reply = tokens(user.id, refresh);
                reply.addProperty("user_id", user.id);
                reply.addProperty("authorize", user.authorize);
                return reply;
            }
            case "POST /v2/user/token/refresh": {
                Integer userId = refreshTokens.get(text(in, "refresh_token"));
                if (userId == null) {
                    throw new Failure(BAD_TOKEN, "refresh token invalid");
                }
                return tokens(userId, text(in, "refresh_token"));
            }
            case "POST /v2/user/password/forgot":
                mails.add(byEmail(text(in, "email")).email + ": reset password");
                return new JsonObject();
            case "GET /app_version_manage/api/checkAppVersion":
                return object("code", newer(appVersion, parameters.get("curVersion")) ? "1" : "0", "content", appContent,
                        "version", appVersion);
            case "POST /cm/login":
                return cmLogin(in);
            case "GET /cm/poll":
                return cmPoll(parameters.get("client"));
        }
        User me = caller instanceof User ? (User) caller : byToken((String) caller);
        switch (route.toString()) {
            case "GET /v2/user/{}":
                return userInfo(own(ids, me));
            case "PUT /v2/user/{}":
                own(ids, me).nickname = checked(text(in, "nickname"), 1, "nickname");
                return userInfo(me);
            case "PUT /v2/user/password/reset":
                if (!me.password.equals(text(in, "old_password"))) {
                    throw new Failure(WRONG_PASSWORD, "old password error");
                }
                me.password = checked(text(in, "new_password"), 6, "password");
                return new JsonObject();
            case "GET /v2/user/{}/subscribe/devices":
                return subscribeList(own(ids, me));
            case "POST /v2/user/{}/subscribe/devices":
                return addHome(own(ids, me), in);
            case "GET /v2/user/{}/subscribe/devices/{}/users": {
                Home home = subscribed(ids.get(1), own(ids, me));
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, Integer> role : home.roles.entrySet()) {
                    list.add(object("user_id", role.getKey(), "role", role.getValue()));
                }
                JsonObject reply = object("count", home.roles.size());
                reply.add("list", list);
                return reply;
            }
            case "DELETE /v2/user/{}/subscribe/devices/{}":
                subscribed(ids.get(1), own(ids, me)).roles.remove(me.id);
                return new JsonObject();
            case "GET /v2/device/{}/property": {
                Home home = subscribed(ids.get(0), me);
                if (home.property == null) {
                    throw new Failure(NO_PROPERTY, "device property not found");
                }
                return home.property;
            }
            case "PUT /v2/device/{}/property": {
                Home home = subscribed(ids.get(0), me);
                home.property = body;
                for (int userId : home.roles.keySet()) {
                    if (userId != me.id) {
                        queueEvent(userId, EVENT_PROPERTY_CHANGED, object("device_id", home.id).toString());
                    }
                }
                return new JsonObject();
            }
            case "GET /v2/share/device/list":
                return shareList(me);
            case "POST /v2/share/device":
                return share(me, in);
            case "POST /v2/share/device/accept": {
                JsonObject share = pending(text(in, "invite_code"));
                int to = share.get("user_id").getAsInt();
                if (to != 0 && to != me.id) {
                    throw new Failure(NOT_ALLOWED, "share is for another user");
                }
                Home home = home(share.get("device_id").getAsInt());
                if (home.roles.containsKey(me.id)) {
                    throw new Failure(ALREADY_SHARED, "already subscribed");
                }
                home.roles.put(me.id, 1);
                share.addProperty("user_id", me.id);
                share.addProperty("to_user", me.email);
                share.addProperty("state", "accept");
                return new JsonObject();
            }
            case "POST /v2/share/device/deny": {
                JsonObject share = pending(text(in, "invite_code"));
                if (share.get("user_id").getAsInt() != me.id) {
                    throw new Failure(NOT_ALLOWED, "share is for another user");
                }
                share.addProperty("state", "deny");
                return new JsonObject();
            }
            case "POST /v2/share/device/cancel": {
                JsonObject share = share(text(in, "invite_code"));
                if (share.get("from_id").getAsInt() != me.id) {
                    throw new Failure(NOT_ALLOWED, "not the sharer");
                }
                int to = share.get("user_id").getAsInt();
                if ("accept".equals(share.get("state").getAsString())) {
                    home(share.get("device_id").getAsInt()).roles.remove(to);
                }
                share.addProperty("state", "cancel");
                if (to != 0) {
                    queueEvent(to, EVENT_SHARE_CANCELLED, object("device_id", share.get("device_id")).toString());
                }
                return new JsonObject();
            }
            case "POST /v2/share/device/delete": {
                JsonObject share = share(text(in, "invite_code"));
                if (share.get("from_id").getAsInt() != me.id && share.get("user_id").getAsInt() != me.id) {
                    throw new Failure(NOT_ALLOWED, "not a party of the share");
                }
                shares.remove(text(in, "invite_code"));
                return new JsonObject();
            }
        }
        throw new Failure(NO_SUCH_REQUEST, "no such request: " + route);
    }

    // ---- accounts ----

    private JsonObject register(JsonObject in) {
        String email = text(in, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(BAD_PARAM, "param email invalid");
        }
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                if (user.activated) {
                    throw new Failure(EMAIL_USED, "email already registered");
                }
                mails.add(user.email + ": account registered");
                return object("user_id", user.id, "email", user.email);
            }
        }
        User user = new User();
        user.nickname = checked(text(in, "nickname"), 1, "nickname");
        user.password = checked(text(in, "password"), 6, "password");
        user.email = email;
        user.id = nextUserId++;
        user.authorize = token();
        users.put(user.id, user);
        mails.add(email + ": account registered");
        return object("user_id", user.id, "email", email);
    }

    /** A nickname or password: min..16 characters. */
    private static String checked(String value, int min, String name) {
        if (value.length() < min || value.length() > 16) {
            throw new Failure(BAD_PARAM, "param " + name + " invalid");
        }
        return value;
    }

    private JsonObject tokens(int userId, String refresh) {
        String access = token();
        accessTokens.put(access, new Token(userId, System.currentTimeMillis() + tokenLifetime * 1000L));
        return object("access_token", access, "refresh_token", refresh, "expire_in", tokenLifetime);
    }

    private User byToken(String token) {
        Token found = token == null ? null : accessTokens.get(token);
        if (found == null || found.expiry < System.currentTimeMillis()) {
            throw new Failure(BAD_TOKEN, "access token invalid");
        }
        return users.get(found.userId);
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        throw new Failure(UNKNOWN_USER, "user not found");
    }

    /** The caller, when the user id in the path is the caller's own. */
    private static User own(List<Integer> ids, User me) {
        if (ids.get(0) != me.id) {
            throw new Failure(NOT_ALLOWED, "not your account");
        }
        return me;
    }

    private static JsonObject userInfo(User user) {
        return object("id", user.id, "email", user.email, "nickname", user.nickname);
    }

    // ---- home devices ----

    private JsonObject addHome(User owner, JsonObject in) {
        Home home = new Home();
        home.mac = text(in, "mac");
        try {
            home.accessKey = Integer.parseInt(text(in, "access_key"));
        } catch (NumberFormatException e) {
            throw new Failure(BAD_PARAM, "param access_key invalid");
        }
        home.name = text(in, "name");
        home.productId = text(in, "product_id");
        home.id = nextDeviceId++;
        home.roles.put(owner.id, 0);
        homes.put(home.id, home);
        return object("device_id", home.id, "mac", home.mac, "access_key", home.accessKey, "product_id", home.productId);
    }

    private Home home(int deviceId) {
        Home home = homes.get(deviceId);
        if (home == null) {
            throw new Failure(NO_DEVICE, "device not found");
        }
        return home;
    }

    private Home subscribed(int deviceId, User me) {
        Home home = home(deviceId);
        if (!home.roles.containsKey(me.id)) {
            throw new Failure(NOT_ALLOWED, "not subscribed to the device");
        }
        return home;
    }

    private JsonArray subscribeList(User me) {
        JsonArray list = new JsonArray();
        for (Home home : homes.values()) {
            if (home.roles.containsKey(me.id)) {
                list.add(object("id", home.id, "mac", home.mac, "product_id", home.productId, "access_key", home.accessKey,
                        "role", home.roles.get(me.id), "name", home.name, "is_active", true));
            }
        }
        return list;
    }

    // ---- shares ----

    private JsonObject share(User me, JsonObject in) {
        Home home = home(in.get("device_id").getAsInt());
        if (!Integer.valueOf(0).equals(home.roles.get(me.id))) {
            throw new Failure(NOT_ALLOWED, "only the owner shares the device");
        }
        boolean byMail = "email".equals(text(in, "share_mode"));
        User to = byMail ? byEmail(text(in, "user")) : null;
        if (to != null && home.roles.containsKey(to.id)) {
            throw new Failure(ALREADY_SHARED, "already subscribed");
        }
        String code = token();
        shares.put(code, object("invite_code", code, "device_id", home.id, "share_mode", text(in, "share_mode"),
                "from_id", me.id, "from_user", me.email, "to_user", to == null ? "" : to.email,
                "user_id", to == null ? 0 : to.id, "state", "pending"));
        return object("invite_code", code);
    }

    private JsonObject share(String inviteCode) {
        JsonObject share = shares.get(inviteCode);
        if (share == null) {
            throw new Failure(NO_SHARE, "share not found");
        }
        return share;
    }

    private JsonObject pending(String inviteCode) {
        JsonObject share = share(inviteCode);
        if (!"pending".equals(share.get("state").getAsString())) {
            throw new Failure(SHARE_CLOSED, "share is " + share.get("state").getAsString());
        }
        return share;
    }

    private JsonArray shareList(User me) {
        JsonArray list = new JsonArray();
        for (JsonObject share : shares.values()) {
            if (share.get("from_id").getAsInt() == me.id || share.get("user_id").getAsInt() == me.id) {
                list.add(share);
            }
        }
        return list;
    }

    // ---- CM server: login and event notifications, polled by the client ----

    private JsonObject cmLogin(JsonObject in) {
        User user = users.get(in.get("user_id").getAsInt());
        if (user == null || !user.authorize.equals(text(in, "authorize"))) {
            throw new Failure(BAD_AUTHORIZE, "authorize invalid");
        }
        String client = text(in, "client");
        if (user.client != null && !user.client.equals(client)) {
            kickedClients.add(user.client);
        }
        kickedClients.remove(client);
        user.client = client;
        return new JsonObject();
    }

    /** disconnect: 3 when another client logged in as the user, 1 when not logged in; else the queued events. */
    private JsonObject cmPoll(String client) {
        if (kickedClients.remove(client)) {
            return object("disconnect", 3);
        }
        for (User user : users.values()) {
            if (client != null && client.equals(user.client)) {
                JsonArray events = new JsonArray();
                for (JsonObject event : user.events) {
                    events.add(event);
                }
                user.events.clear();
                JsonObject reply = object("disconnect", 0);
                reply.add("events", events);
                return reply;
            }
        }
        return object("disconnect", 1);
    }

    private void queueEvent(int userId, int messageType, String data) {
        users.get(userId).events.add(object("type", messageType, "data", data));
    }

    // ---- helpers ----

    private static boolean newer(String version, String current) {
        String[] a = version.split("\\."), b = (current == null ? "" : current).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private String token() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private static JsonObject object(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value instanceof JsonElement) {
                object.add((String) namesAndValues[i], (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty((String) namesAndValues[i], (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty((String) namesAndValues[i], (Boolean) value);
            } else {
                object.addProperty((String) namesAndValues[i], (String) value);
            }
        }
        return object;
    }

    private static String text(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }

    private static String text(Object answer) {
        return answer instanceof String ? (String) answer : answer.toString();
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                try {
                    parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return parameters;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
