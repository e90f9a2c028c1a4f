/*
 * Stand-in for the maker's push client, which is not served. It opens the channel at the cloud
 * stand-in (<kar.server>/push/connect with the token), reports the channel connected or the
 * server's reason for refusing it, and hands sent messages to <kar.server>/push/send.
 */
package com.unisound.lib.push;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.lib.push.bean.PushParam;
import com.unisound.lib.push.intf.IpushListener;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommonPushManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static CommonPushManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private volatile IpushListener listener;
    private volatile PushParam param;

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
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("token", param.getToken());
                body.addProperty("udid", param.getUdid());
                body.addProperty("extras", param.getExtras());
                String reason;
                try {
                    JsonObject reply = new JsonParser().parse(post("push/connect", body.toString())).getAsJsonObject();
                    reason = reply.has("reason") ? reply.get("reason").getAsString() : null;
                } catch (Exception e) {
                    reason = "connect_error";
                }
                IpushListener l = listener;
                if (l == null) {
                    return;
                }
                if (reason == null) {
                    l.onChannelConnected();
                } else {
                    l.onChannelDisConnected(reason);
                }
            }
        }).start();
    }

    public void sendMessage(final String msg) {
        final PushParam p = param;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject body = new JsonObject();
                    body.addProperty("udid", p == null ? "" : p.getUdid());
                    body.addProperty("msg", msg);
                    post("push/send", body.toString());
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private String post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(HttpUtils.getBaseUrl() + "/" + path)
                .post(RequestBody.create(JSON, json)).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
