/*
 * Stand-in for the maker's cloud API (com.unisound.unikar.karlibrary.okhttp.HttpUtils), which is not
 * served. Each call posts its arguments as a JSON object to <kar.server>/<method name>, with the
 * stored access token in the "token" header; the base address comes from the system property
 * kar.server (the cloud stand-in in stubs/server, on this machine).
 */
package com.unisound.unikar.karlibrary.okhttp;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String getBaseUrl() {
        return System.getProperty("kar.server", "http://127.0.0.1:8080");
    }

    private static void post(Context context, String path, Map<String, Object> params, String tag,
                             OkHttpUtils.OkCallBack callBack) {
        String token = SharedPreferencesHelper.getAccessToken(context);
        Request request = new Request.Builder()
                .url(getBaseUrl() + "/" + path)
                .header("token", token == null ? "" : token)
                .post(RequestBody.create(JSON, new Gson().toJson(params)))
                .build();
        OkHttpUtils.getInstance().execute(request, tag, callBack);
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static void login(String phone, String password, Context context, String tag,
                             OkHttpUtils.OkCallBack callBack) {
        post(context, "login", params("phone", phone, "password", password), tag, callBack);
    }

    public static void getAccessToken(String flushToken, Context context, String tag,
                                      OkHttpUtils.OkCallBack callBack) {
        post(context, "getAccessToken", params("flushToken", flushToken), tag, callBack);
    }

    public static void getUserInfo(Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "getUserInfo", params(), tag, callBack);
    }

    public static void searchUserInfo(Context context, String tag, String karAccounts,
                                      OkHttpUtils.OkCallBack callBack) {
        post(context, "searchUserInfo", params("karAccounts", karAccounts), tag, callBack);
    }

    public static void getDeviceInfoNew(Context context, String tag, List<DeviceUniqueInfo> devices,
                                        OkHttpUtils.OkCallBack callBack) {
        post(context, "getDeviceInfoNew", params("devices", devices), tag, callBack);
    }

    public static void getDeviceStatusNew(Context context, String tag, List<DeviceUniqueInfo> devices,
                                          OkHttpUtils.OkCallBack callBack) {
        post(context, "getDeviceStatusNew", params("devices", devices), tag, callBack);
    }

    public static void updateDeviceInfo(Map<String, String> info, Context context, String tag,
                                        OkHttpUtils.OkCallBack callBack) {
        post(context, "updateDeviceInfo", new LinkedHashMap<String, Object>(info), tag, callBack);
    }

    public static void geUbindDevice(String udid, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "geUbindDevice", params("udid", udid), tag, callBack);
    }

    public static void setDeviceSleepTime(String udid, int minutes, Context context, String tag,
                                          OkHttpUtils.OkCallBack callBack) {
        post(context, "setDeviceSleepTime", params("udid", udid, "sleepIdleTime", minutes), tag, callBack);
    }

    public static void getPronList(String udid, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "getPronList", params("udid", udid), tag, callBack);
    }

    public static void setPronList(String udid, Context context, String tag, int pronPersonId,
                                   OkHttpUtils.OkCallBack callBack) {
        post(context, "setPronList", params("udid", udid, "pronPersonId", pronPersonId), tag, callBack);
    }

    /** The file goes along Base64-encoded; a file that cannot be read goes as empty. */
    public static void uploadDeviceCover(String udid, String filePath, Context context, String tag,
                                         OkHttpUtils.OkCallBack callBack) {
        String file = "";
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(filePath).toPath());
            file = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        post(context, "uploadDeviceCover", params("udid", udid, "file", file), tag, callBack);
    }

    public static void getBindUserList(String udid, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "getBindUserList", params("udid", udid), tag, callBack);
    }

    public static void removeBindUser(String udid, String karAccounts, Context context, String tag,
                                      OkHttpUtils.OkCallBack callBack) {
        post(context, "removeBindUser", params("udid", udid, "karAccounts", karAccounts), tag, callBack);
    }
}
