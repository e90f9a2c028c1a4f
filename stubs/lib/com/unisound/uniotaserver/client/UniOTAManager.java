/*
 * Stand-in for the maker's OTA client library (com.unisound.uniotaserver.client), which is not
 * served. checkVersion asks the cloud stand-in for the newest version of the app: it posts
 * {appkey, version} to <kar.server>/ota/check (the system property kar.server points it at this
 * machine; the check address the app names cannot be reached) and reports the server's answer
 * ({returncode, downloadurl, filesize, md5, releasenote, version}) as the version result.
 * startDownloadTask fetches the package into the task's folder, reporting progress, and checks its
 * MD5. Listener calls are made on the main thread.
 */
package com.unisound.uniotaserver.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UniOTAManager {

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UniOTAManagerListener listener;
    private volatile DownLoadTaskInfo stopped;

    public void setListener(UniOTAManagerListener listener) {
        this.listener = listener;
    }

    public void checkVersion(final VersionInfo versionInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject params = new JsonObject();
                params.addProperty("appkey", versionInfo.getAppkey());
                params.addProperty("version", versionInfo.getVersionInfo());
                Request request = new Request.Builder()
                        .url(System.getProperty("kar.server", "http://127.0.0.1:8080") + "/ota/check")
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        error(response.code(), "HTTP " + response.code());
                        return;
                    }
                    final String body = response.body().string();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(new UniOTAResult(new UniOTAResult.JsonResult(body), null));
                        }
                    });
                } catch (Exception e) {
                    error(-1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    public void startDownloadTask(final DownLoadTaskInfo task) {
        stopped = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(task.getSaveFilePath(), task.getSavefileName());
                try {
                    if (file.length() == task.getFileSize() && md5(file).equals(task.getMd5())) {
                        event(UniOTAEvent.Event.ALREADY_DOWNLOAD, file.length(), task.getFileSize());
                        return;
                    }
                    file.getParentFile().mkdirs();
                    Request request = new Request.Builder().url(task.getFileDownloadUrl()).build();
                    try (Response response = client.newCall(request).execute();
                         InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        if (!response.isSuccessful()) {
                            error(response.code(), "HTTP " + response.code());
                            return;
                        }
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            if (stopped == task) {
                                return;
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            event(UniOTAEvent.Event.DOWNLOAD_PROGRESS, done, task.getFileSize());
                        }
                    }
                    if (!md5(file).equals(task.getMd5())) {
                        error(-2, "md5 mismatch");
                        return;
                    }
                    event(UniOTAEvent.Event.END_DOWNLOAD, file.length(), task.getFileSize());
                } catch (Exception e) {
                    error(-1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    public void stopDownloadTask(DownLoadTaskInfo task) {
        stopped = task;
    }

    private void event(final UniOTAEvent.Event type, long done, long size) {
        final UniOTAEvent event = new UniOTAEvent(type, done, size);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(type, event);
            }
        });
    }

    private void error(int code, String message) {
        final UniOTAError error = new UniOTAError(code, message);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private void post(Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }

    private static String md5(File file) throws Exception {
        if (!file.exists()) {
            return "";
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
