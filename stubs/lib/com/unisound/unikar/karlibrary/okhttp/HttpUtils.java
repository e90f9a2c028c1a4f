/*
 * Stand-in for the maker's cloud API (com.unisound.unikar.karlibrary.okhttp.HttpUtils), which is not
 * served. Each call posts its arguments as a JSON object to <kar.server>/<method name>, with the
 * stored access token in the "token" header; the base address comes from the system property
 * kar.server (the cloud stand-in in stubs/server, on this machine).
 */
package com.unisound.unikar.karlibrary.okhttp;

import android.content.Context;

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

    public static void createGroup(Context context, String tag, String groupId, String groupName,
                                   OkHttpUtils.OkCallBack callBack) {
        post(context, "createGroup", params("groupId", groupId, "groupName", groupName), tag, callBack);
    }

    public static void deleteGroup(Context context, String tag, String groupId, OkHttpUtils.OkCallBack callBack) {
        post(context, "deleteGroup", params("groupId", groupId), tag, callBack);
    }

    public static void queryDevice(Context context, String tag, String groupId, OkHttpUtils.OkCallBack callBack) {
        post(context, "queryDevice", params("groupId", groupId), tag, callBack);
    }

    public static void addGroupDevice(Context context, String tag, String groupId, List<String> udids,
                                      OkHttpUtils.OkCallBack callBack) {
        post(context, "addGroupDevice", params("groupId", groupId, "udids", udids), tag, callBack);
    }

    public static void removeGroupDevice(Context context, String tag, String groupId, List<String> udids,
                                         OkHttpUtils.OkCallBack callBack) {
        post(context, "removeGroupDevice", params("groupId", groupId, "udids", udids), tag, callBack);
    }

    public static void getMyBindDevice(Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "getMyBindDevice", params(), tag, callBack);
    }

    public static void getDeviceInfoNew(Context context, String tag, List<DeviceUniqueInfo> devices,
                                        OkHttpUtils.OkCallBack callBack) {
        post(context, "getDeviceInfoNew", params("devices", devices), tag, callBack);
    }
}
