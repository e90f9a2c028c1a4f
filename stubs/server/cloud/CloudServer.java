/*
 * Stand-in for the maker's cloud, which cannot be reached here: a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) with in-memory state seeded from cloud-data.json. Each endpoint
 * is the name of the HttpUtils call that reaches it; it stores what it is sent and answers with
 * what it holds, in the JSON shape the app parses.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudServer {

    interface Handler {
        JsonObject handle(JsonObject request, String account);
    }

    static final long FLUSH_TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    final JsonObject data;
    /** access token -> account id */
    final Map<String, String> accessTokens = new HashMap<>();
    /** refresh token -> account id */
    final Map<String, String> flushTokens = new HashMap<>();
    final Map<String, Long> flushTokenExpires = new HashMap<>();
    /** what the phone sent over the push channel */
    final List<String> pushMessages = new ArrayList<>();
    /** account id -> messages waiting for the phone's push channel */
    final Map<String, List<String>> pushQueues = new HashMap<>();

    public CloudServer() throws IOException {
        try (InputStream in = CloudServer.class.getResourceAsStream("cloud-data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.createContext("/media/", this::serveAudio);
        registerAccount();
        registerPush();
        ReportCloud.register(this);
        AlarmCloud.register(this);
        WifiCloud.register(this);
        UserCenterCloud.register(this);
        DeviceCloud.register(this, server);
        StoryCloud.register(this);
        GroupCloud.register(this);
    }

    /** Starts the server and points the app's HttpUtils at it; returns the base address. */
    public String start() {
        server.start();
        String base = base();
        System.setProperty("kar.server", base);
        return base;
    }

    /** The stand-in's own address, which every address that it hands out starts with. */
    String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> pushMessages() {
        return new ArrayList<>(pushMessages);
    }

    /** Answers a call as the account's other phone would make it (tests play other users so). */
    public synchronized JsonObject call(String path, JsonObject request, String account) {
        return handlers.get(path).handle(request, account);
    }

    /** Queues a push message for every account bound to the speaker. */
    synchronized void pushToSpeaker(String udid, JsonElement msg) {
        JsonObject device = device(udid);
        if (device == null) {
            return;
        }
        for (JsonElement account : device.getAsJsonArray("users")) {
            pushQueues.computeIfAbsent(account.getAsString(), k -> new ArrayList<>()).add(msg.toString());
        }
    }

    /** Tells an account over push that its list of speakers changed: 1011. */
    synchronized void speakersChanged(String account) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", 1011);
        pushQueues.computeIfAbsent(account, k -> new ArrayList<>()).add(msg.toString());
    }

    /** A speaker goes on (1) or off (2) line: 1005, in a batch as the app receives it. */
    public synchronized void setOnline(String udid, int online) {
        device(udid).addProperty("online", online);
        JsonObject status = new JsonObject();
        status.addProperty("id", 1005);
        status.addProperty("udid", udid);
        status.addProperty("status", online);
        JsonArray batch = new JsonArray();
        batch.add(status);
        pushToSpeaker(udid, batch);
    }

    /** A speaker starts a track (1006 status 1, then 1003 with the track) or stops (1006 status 2). */
    public synchronized void setPlaying(String udid, long fileID, String name, String artist) {
        boolean playing = name != null;
        device(udid).addProperty("playing", playing ? 1 : 2);
        JsonObject status = new JsonObject();
        status.addProperty("id", 1006);
        status.addProperty("udid", udid);
        status.addProperty("status", playing ? 1 : 2);
        pushToSpeaker(udid, status);
        if (playing) {
            JsonObject item = new JsonObject();
            item.addProperty("id", 1003);
            item.addProperty("udid", udid);
            item.addProperty("name", name);
            item.addProperty("artist", artist);
            item.addProperty("fileID", fileID);
            pushToSpeaker(udid, item);
        }
    }

    /** A speaker of the cloud's device list, or null. */
    public JsonObject device(String udid) {
        for (JsonElement element : data.getAsJsonArray("devices")) {
            if (str(element.getAsJsonObject(), "udid").equals(udid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Handler handler = handlers.get(path);
        byte[] reply;
        int status = 200;
        if (handler == null) {
            status = 404;
            reply = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            JsonObject request = new JsonObject();
            String body = read(exchange.getRequestBody());
            if (!body.isEmpty()) {
                request = new JsonParser().parse(body).getAsJsonObject();
            }
            String account;
            synchronized (this) {
                account = accessTokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            }
            JsonObject answer;
            synchronized (this) {
                answer = handler.handle(request, account);
            }
            reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Every audio address the stand-in hands out (media/...) answers with its one placeholder sound. */
    private void serveAudio(HttpExchange exchange) throws IOException {
        byte[] sound;
        try (InputStream in = CloudServer.class.getResourceAsStream("audio.wav")) {
            sound = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, sound.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(sound);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    JsonObject user(String key, String value) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (str(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A user as the app's UserInfo reads it, without the phone and password. */
    static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : Arrays.asList("karAccount", "nickName", "avatarURL", "gender", "birthday")) {
            info.add(key, user.get(key));
        }
        return info;
    }

    static JsonObject userCenter(String returnCode, String message, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("returnCode", returnCode);
        reply.addProperty("message", message);
        if (result != null) {
            reply.add("result", result);
        }
        return reply;
    }

    static JsonObject userInfoList(int err, JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("err", err);
        reply.add("userInfoList", list);
        return reply;
    }

    private JsonObject newTokens(String accountId) {
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, accountId);
        JsonObject result = new JsonObject();
        result.addProperty("accessToken", accessToken);
        result.addProperty("accountId", accountId);
        return result;
    }

    private void registerAccount() {
        on("login", (request, account) -> {
            JsonObject user = user("phone", str(request, "phone"));
            if (user == null || !str(user, "password").equals(str(request, "password"))) {
                return userCenter("uc_0101", "账号或密码错误", null);
            }
            JsonObject result = newTokens(str(user, "accountId"));
            String flushToken = UUID.randomUUID().toString();
            long expire = System.currentTimeMillis() + FLUSH_TOKEN_LIFE;
            flushTokens.put(flushToken, str(user, "accountId"));
            flushTokenExpires.put(flushToken, expire);
            result.addProperty("flushToken", flushToken);
            result.addProperty("flushTokenExpire", expire);
            return userCenter("0000", "登录成功", result);
        });
        on("getAccessToken", (request, account) -> {
            String flushToken = str(request, "flushToken");
            Long expire = flushTokenExpires.get(flushToken);
            if (expire == null || expire < System.currentTimeMillis()) {
                return userCenter("uc_0401", "token失效", null);
            }
            return userCenter("0000", "成功", newTokens(flushTokens.get(flushToken)));
        });
        on("getUserInfo", (request, account) -> {
            JsonArray list = new JsonArray();
            JsonObject user = account == null ? null : user("accountId", account);
            if (user == null) {
                return userInfoList(401, list);
            }
            list.add(userInfo(user));
            return userInfoList(0, list);
        });
        on("searchUserInfo", (request, account) -> {
            JsonArray list = new JsonArray();
            for (String karAccount : str(request, "karAccounts").split(",")) {
                JsonObject user = user("karAccount", karAccount.trim());
                if (user != null) {
                    list.add(userInfo(user));
                }
            }
            return userInfoList(0, list);
        });
    }

    private void registerPush() {
        on("push/connect", (request, account) -> {
            JsonObject reply = new JsonObject();
            if (!accessTokens.containsKey(str(request, "token"))) {
                reply.addProperty("reason", "token_error");
            }
            return reply;
        });
        on("push/poll", (request, account) -> {
            JsonObject reply = new JsonObject();
            String owner = accessTokens.get(str(request, "token"));
            if (owner == null) {
                reply.addProperty("reason", "token_error");
                return reply;
            }
            JsonArray messages = new JsonArray();
            List<String> queue = pushQueues.remove(owner);
            if (queue != null) {
                for (String msg : queue) {
                    messages.add(msg);
                }
            }
            reply.add("messages", messages);
            return reply;
        });
        on("push/send", (request, account) -> {
            pushMessages.add(str(request, "msg"));
            return new JsonObject();
        });
    }
}
