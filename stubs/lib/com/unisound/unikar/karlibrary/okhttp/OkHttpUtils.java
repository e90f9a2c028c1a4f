/*
 * Stand-in for the maker's HTTP core (com.unisound.unikar.karlibrary.okhttp), which is not served.
 * It sends requests with the served OkHttp client, keeps the calls by tag so that cancelTag stops
 * their callbacks, and hands every callback to the main thread.
 */
package com.unisound.unikar.karlibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    public interface OkCallBack {
        void onBefore(Request request, Object tag);

        void onAfter(Object tag);

        void onError(Call call, Response response, Exception e, Object tag);

        void onResponse(Object response, Object tag);
    }

    private static OkHttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Object, List<Call>> calls = new HashMap<>();

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    void execute(final Request request, final Object tag, final OkCallBack callBack) {
        final Call call = client.newCall(request);
        synchronized (calls) {
            List<Call> list = calls.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                calls.put(tag, list);
            }
            list.add(call);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callBack.onBefore(request, tag);
                }
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, tag, callBack, null, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    deliver(call, tag, callBack, body, response, null);
                } else {
                    deliver(call, tag, callBack, null, response, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    private void deliver(final Call call, final Object tag, final OkCallBack callBack, final String body,
                         final Response response, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (calls) {
                    List<Call> list = calls.get(tag);
                    if (list != null) {
                        list.remove(call);
                    }
                }
                if (call.isCanceled()) {
                    return;
                }
                if (e == null) {
                    callBack.onResponse(body, tag);
                } else {
                    callBack.onError(call, response, e, tag);
                }
                callBack.onAfter(tag);
            }
        });
    }

    public void cancelTag(Object tag) {
        synchronized (calls) {
            List<Call> list = calls.remove(tag);
            if (list != null) {
                for (Call call : list) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * This stand-in shows no toasts of its own, so there is nothing to clear.
     */
    public void cancelToast() {
    }
}
