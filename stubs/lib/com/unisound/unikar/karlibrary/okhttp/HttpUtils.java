/*
 * Stand-in for the maker's cloud API (com.unisound.unikar.karlibrary.okhttp.HttpUtils), which is not
 * served. Each call posts its arguments as a JSON object to <kar.server>/<method name>, with the
 * stored access token in the "token" header; the base address comes from the system property
 * kar.server (the cloud stand-in in stubs/server, on this machine).
 */
package com.unisound.unikar.karlibrary.okhttp;

import android.content.Context;

import com.google.gson.Gson;
import com.unisound.unikar.karlibrary.model.AlarmInfoBean;
import com.unisound.unikar.karlibrary.model.MusicCommonInfo;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import android.util.Base64;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;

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

    public static void getInteractionsReportList(String udid, String dAppkey, int pageSize, int page,
                                                 Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "getInteractionsReportList",
                params("udid", udid, "dAppkey", dAppkey, "pageSize", pageSize, "page", page), tag, callBack);
    }

    public static void getInteractionsReportDetail(String udid, String dAppkey, String notificationDate,
                                                   Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "getInteractionsReportDetail",
                params("udid", udid, "dAppkey", dAppkey, "notificationDate", notificationDate), tag, callBack);
    }

    public static void updateInteractionsReportStatus(String udid, String dAppkey, boolean read, List<String> ids,
                                                      Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "updateInteractionsReportStatus",
                params("udid", udid, "dAppkey", dAppkey, "read", read, "ids", ids), tag, callBack);
    }

    public static void getUdidMoment(String udid, String dAppkey, String startTime, int stepSize,
                                     Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "getUdidMoment",
                params("udid", udid, "dAppkey", dAppkey, "startTime", startTime, "stepSize", stepSize), tag, callBack);
    }

    public static void searchAlarmByUdid(String udid, Context context, String tag,
                                         OkHttpUtils.OkCallBack callBack) {
        post(context, "searchAlarmByUdid", params("udid", udid), tag, callBack);
    }

    public static void addAlarm(String udid, AlarmInfoBean.ResultBean.AlarmClockListBean alarm,
                                Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "addAlarm", params("udid", udid, "alarm", alarm), tag, callBack);
    }

    public static void editAlarm(String udid, AlarmInfoBean.ResultBean.AlarmClockListBean alarm,
                                 Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "editAlarm", params("udid", udid, "alarm", alarm), tag, callBack);
    }

    public static void deleteAlarm(String udid, String[] alarmClockIds, Context context, String tag,
                                   OkHttpUtils.OkCallBack callBack) {
        post(context, "deleteAlarm", params("udid", udid, "alarmClockIds", alarmClockIds), tag, callBack);
    }

    public static void searchAlarmMusicList(String udid, Context context, String tag,
                                            OkHttpUtils.OkCallBack callBack) {
        post(context, "searchAlarmMusicList", params("udid", udid), tag, callBack);
    }

    /** The speakers that have come online for this account after a Wi-Fi set-up and are not bound yet. */
    public static void queryNewDevice(Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "queryNewDevice", params(), tag, callBack);
    }

    public static void bindDevice(String udid, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "bindDevice", params("udid", udid), tag, callBack);
    }

    public static void checkAccount(String phone, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "checkAccount", params("phone", phone), tag, callBack);
    }

    public static void getVeriCodeNew(int type, String zoneCode, String phone, Context context, String tag,
                                      OkHttpUtils.OkCallBack callBack) {
        post(context, "getVeriCodeNew", params("type", type, "zoneCode", zoneCode, "phone", phone), tag, callBack);
    }

    public static void resetPasswordNew(int type, String zoneCode, String phone, String veriCode, String password,
                                        Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "resetPasswordNew", params("type", type, "zoneCode", zoneCode, "phone", phone,
                "veriCode", veriCode, "password", password), tag, callBack);
    }

    /** Changes the signed-in user's profile fields named in params (nickName, gender, birthday). */
    public static void updateUserInfo(Map<String, String> params, Context context, String tag,
                                      OkHttpUtils.OkCallBack callBack) {
        post(context, "updateUserInfo", new LinkedHashMap<String, Object>(params), tag, callBack);
    }

    /** Sends the image file at localFilePath, Base64-encoded, as the signed-in user's avatar. */
    public static void uploadUserAvatar(String localFilePath, Context context, String tag,
                                        OkHttpUtils.OkCallBack callBack) {
        byte[] bytes;
        try {
            bytes = java.nio.file.Files.readAllBytes(new java.io.File(localFilePath).toPath());
        } catch (java.io.IOException e) {
            bytes = new byte[0];
        }
        post(context, "uploadUserAvatar", params("image", android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)),
                tag, callBack);
    }

    public static void bindEmail(String email, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "bindEmail", params("email", email), tag, callBack);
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

    public static void getTagList(Context context, String type, String album, String tag,
                                  OkHttpUtils.OkCallBack callBack) {
        post(context, "getTagList", params("type", type, "album", album), tag, callBack);
    }

    public static void getAudioNew(Context context, String album, int pageIndex, int pageSize, String albumId,
                                   String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "getAudioNew", params("album", album, "pageIndex", pageIndex, "pageSize", pageSize,
                "albumId", albumId), tag, callBack);
    }

    /** Plays on the current speaker (the stored udid). */
    public static void playNew(long fID, String albumId, String plType, Context context, String tag,
                               OkHttpUtils.OkCallBack callBack) {
        post(context, "playNew", params("udid", SharedPreferencesHelper.getUdId(context), "fID", fID,
                "albumId", albumId, "plType", plType), tag, callBack);
    }

    public static void queryDeviceStatusNew(Context context, List<DeviceUniqueInfo> devices, String tag,
                                            OkHttpUtils.OkCallBack callBack) {
        post(context, "queryDeviceStatusNew", params("devices", devices), tag, callBack);
    }

    /** What the speaker plays and its play list. */
    public static void getPlayList(String udid, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "getPlayList", params("udid", udid), tag, callBack);
    }

    /** operate: "play", "pause", "next" or "prev". */
    public static void playControl(String udid, String operate, Context context, String tag,
                                   OkHttpUtils.OkCallBack callBack) {
        post(context, "playControl", params("udid", udid, "operate", operate), tag, callBack);
    }

    /** Marks (fav true) or unmarks a favourite of the account. */
    public static void operateFavorite(long fID, String name, boolean fav, Context context, String tag,
                                       OkHttpUtils.OkCallBack callBack) {
        post(context, "operateFavorite", params("fID", fID, "name", name, "fav", fav), tag, callBack);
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

    /** The recommendation sections of the story home, each with its tags. */
    public static void querySections(Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "querySections", params(), tag, callBack);
    }

    /** One page of the account's favourites from offset cts. */
    public static void getCollection(Context context, int cts, MusicCommonInfo info, List<String> udids, String tag,
                                     OkHttpUtils.OkCallBack callBack) {
        post(context, "getCollection", params("cts", cts, "info", info, "udids", udids), tag, callBack);
    }

    /** Removes a favourite of the account. */
    public static void deleteFavorite(Context context, String tag, MusicCommonInfo info, OkHttpUtils.OkCallBack callBack) {
        post(context, "deleteFavorite", params("info", info), tag, callBack);
    }

    /** Albums (type "album", answered as a tag list) or tracks (type "audio", as an audio list) whose name holds the words. */
    public static void search(Context context, String keyword, String type, String tag, OkHttpUtils.OkCallBack callBack) {
        post(context, "search", params("keyword", keyword, "type", type), tag, callBack);
    }
}
