/*
 * Stand-in for the maker's push client, which is not served. It opens the channel at the cloud
 * stand-in (<kar.server>/push/connect with the token), reports the channel connected or the
 * server's reason for refusing it, then asks <kar.server>/push/poll for the messages waiting for
 * the account and hands each to the listener, until the server refuses the token or cannot be
 * reached. Sent messages go to <kar.server>/push/send.
 */
package com.unisound.lib.push;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.lib.push.bean.PushParam;
import com.unisound.lib.push.intf.IpushListener;
import com.unisound.unikar.karlibrary.iot.IotMessageEnum;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommonPushManager {

    private static final long POLL_INTERVAL = 300;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static CommonPushManager instance;

    private final OkHttpClient client = new OkHttpClient();
    /** Sent messages leave one at a time, in the order they were given. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile IpushListener listener;
    private volatile PushParam param;
    /** Each initPushClient starts a new channel; older ones stop polling. */
    private volatile int channel;

    public static synchronized CommonPushManager getInstance() {
        if (instance == null) {
            instance = new CommonPushManager();
        }
        return instance;
    }

    public void setListener(IpushListener listener) {
        this.listener = listener;
    }

    public void initPushClient(Context context, final PushParam param) {
        this.param = param;
        final int current = ++channel;
        // a channel stays with the server it was opened at
        final String server = HttpUtils.getBaseUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("token", param.getToken());
                body.addProperty("udid", param.getUdid());
                body.addProperty("extras", param.getExtras());
                JsonObject reply = call(server, "push/connect", body);
                IpushListener l = listener;
                if (current != channel || l == null) {
                    return;
                }
                if (reply.has("reason")) {
                    l.onChannelDisConnected(reply.get("reason").getAsString());
                    return;
                }
                l.onChannelConnected();
                while (current == channel) {
                    reply = call(server, "push/poll", body);
                    l = listener;
                    if (current != channel || l == null) {
                        return;
                    }
                    if (reply.has("reason")) {
                        l.onChannelDisConnected(reply.get("reason").getAsString());
                        return;
                    }
                    for (JsonElement msg : reply.getAsJsonArray("messages")) {
                        l.onReceivedMsg(IotMessageEnum.NONE, null, msg.getAsString());
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    private JsonObject call(String server, String path, JsonObject body) {
        try {
            return new JsonParser().parse(post(server, path, body.toString())).getAsJsonObject();
        } catch (Exception e) {
            JsonObject reply = new JsonObject();
            reply.addProperty("reason", "connect_error");
            return reply;
        }
    }

    public void sendMessage(final String msg) {
        final PushParam p = param;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject body = new JsonObject();
                    body.addProperty("udid", p == null ? "" : p.getUdid());
                    body.addProperty("msg", msg);
                    post(HttpUtils.getBaseUrl(), "push/send", body.toString());
                } catch (Exception e) {
                }
            }
        });
    }

    private String post(String server, String path, String json) throws Exception {
        Request request = new Request.Builder().url(server + "/" + path)
                .post(RequestBody.create(JSON, json)).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
