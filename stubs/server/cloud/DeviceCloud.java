/*
 * Part of the cloud stand-in (see CloudServer): a speaker's page. Its info (nickname, cover), its
 * status (battery, versions, SD card, sleep time, voice), the voices, the users bound to it, unbind,
 * and the cover photos as uploaded, served back at /deviceCover/<udid>.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public final class DeviceCloud {

    private static final List<String> STATUS_KEYS = Arrays.asList("udid", "online", "batPer", "imgVer", "appVer",
            "sdCard", "sleepIdleTime", "ttsPronouncePersonId", "ttsPronouncePersonName");

    private DeviceCloud() {
    }

    static void register(CloudServer cloud, HttpServer server) {
        cloud.on("getDeviceInfoNew", (request, account) -> {
            JsonArray list = new JsonArray();
            for (JsonObject device : requested(cloud, request, account)) {
                JsonObject info = new JsonObject();
                info.add("udid", device.get("udid"));
                info.add("nickName", device.get("nickName"));
                info.add("avatarURL", device.get("avatarURL"));
                list.add(info);
            }
            JsonObject reply = new JsonObject();
            reply.add("devInfoList", list);
            return reply;
        });
        cloud.on("getDeviceStatusNew", (request, account) -> {
            JsonArray list = new JsonArray();
            for (JsonObject device : requested(cloud, request, account)) {
                JsonObject status = new JsonObject();
                for (String key : STATUS_KEYS) {
                    status.add(key, device.get(key));
                }
                list.add(status);
            }
            JsonObject reply = common(0, "成功");
            reply.add("result", list);
            return reply;
        });
        cloud.on("updateDeviceInfo", (request, account) -> {
            JsonObject reply = new JsonObject();
            JsonObject device = bound(cloud, CloudServer.str(request, "udid"), account);
            if (device == null) {
                reply.addProperty("err", 1);
                return reply;
            }
            device.addProperty("nickName", CloudServer.str(request, "nickName"));
            reply.addProperty("err", 0);
            reply.add("udid", device.get("udid"));
            return reply;
        });
        cloud.on("geUbindDevice", (request, account) -> {
            JsonObject device = bound(cloud, CloudServer.str(request, "udid"), account);
            if (device == null) {
                return CloudServer.userInfoList(1, new JsonArray());
            }
            device.getAsJsonArray("users").remove(new JsonPrimitive(account));
            cloud.speakersChanged(account);
            return CloudServer.userInfoList(0, new JsonArray());
        });
        cloud.on("setDeviceSleepTime", (request, account) -> {
            JsonObject device = bound(cloud, CloudServer.str(request, "udid"), account);
            if (device == null) {
                return common(1, "设备未绑定");
            }
            if ("-2".equals(CloudServer.str(device, "sleepIdleTime"))) {
                return common(2, "您的设备还不支持这个功能");
            }
            device.addProperty("sleepIdleTime", CloudServer.str(request, "sleepIdleTime"));
            return common(0, "设置成功");
        });
        cloud.on("getPronList", (request, account) -> {
            if (bound(cloud, CloudServer.str(request, "udid"), account) == null) {
                return common(1, "设备未绑定");
            }
            JsonObject result = new JsonObject();
            result.add("pronList", cloud.data.getAsJsonArray("voices"));
            JsonObject reply = common(0, "成功");
            reply.add("result", result);
            return reply;
        });
        cloud.on("setPronList", (request, account) -> {
            JsonObject device = bound(cloud, CloudServer.str(request, "udid"), account);
            if (device == null) {
                return common(1, "设备未绑定");
            }
            for (JsonElement voice : cloud.data.getAsJsonArray("voices")) {
                if (CloudServer.str(voice.getAsJsonObject(), "id").equals(CloudServer.str(request, "pronPersonId"))) {
                    device.add("ttsPronouncePersonId", voice.getAsJsonObject().get("id"));
                    device.add("ttsPronouncePersonName", voice.getAsJsonObject().get("name"));
                    return common(0, "设置成功");
                }
            }
            return common(2, "没有这个发音人");
        });
        cloud.on("uploadDeviceCover", (request, account) -> {
            JsonObject device = bound(cloud, CloudServer.str(request, "udid"), account);
            if (device == null) {
                return common(1, "设备未绑定");
            }
            if (CloudServer.str(request, "file").isEmpty()) {
                return common(2, "图片为空");
            }
            String udid = CloudServer.str(device, "udid");
            device.addProperty("cover", CloudServer.str(request, "file"));
            // a new address for each upload, so that no cached old cover is shown
            device.addProperty("avatarURL", cloud.base() + "/deviceCover/" + udid + "?v=" + System.nanoTime());
            return common(0, "上传成功");
        });
        cloud.on("getBindUserList", (request, account) -> {
            JsonObject device = bound(cloud, CloudServer.str(request, "udid"), account);
            if (device == null) {
                return common(1, "设备未绑定");
            }
            JsonArray list = new JsonArray();
            JsonArray users = device.getAsJsonArray("users");
            for (int i = 0; i < users.size(); i++) {
                JsonObject user = cloud.user("accountId", users.get(i).getAsString());
                JsonObject info = CloudServer.userInfo(user);
                // the first account bound is the speaker's owner
                info.addProperty("authType", i == 0 ? 0 : 1);
                list.add(info);
            }
            JsonObject reply = common(0, "成功");
            reply.add("result", list);
            return reply;
        });
        cloud.on("removeBindUser", (request, account) -> {
            JsonObject device = bound(cloud, CloudServer.str(request, "udid"), account);
            if (device == null) {
                return common(1, "设备未绑定");
            }
            JsonArray users = device.getAsJsonArray("users");
            if (!users.get(0).getAsString().equals(account)) {
                return common(2, "只有管理员可以移除成员");
            }
            for (String karAccount : CloudServer.str(request, "karAccounts").split(",")) {
                JsonObject user = cloud.user("karAccount", karAccount.trim());
                if (user != null && !CloudServer.str(user, "accountId").equals(account)) {
                    users.remove(user.get("accountId"));
                    cloud.speakersChanged(CloudServer.str(user, "accountId"));
                }
            }
            return common(0, "移除成功");
        });
        server.createContext("/deviceCover/", exchange -> {
            String udid = exchange.getRequestURI().getPath().substring("/deviceCover/".length());
            byte[] cover = cover(cloud, udid);
            if (cover == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, cover.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(cover);
            }
        });
    }

    /** What the speaker reports about itself changes, e.g. "sleepIdleTime" -2: it has no sleep time. */
    public static void speakerReports(CloudServer cloud, String udid, String key, String value) {
        synchronized (cloud) {
            cloud.device(udid).addProperty(key, value);
        }
    }

    /** A copy of what the cloud holds about the speaker. */
    public static JsonObject speaker(CloudServer cloud, String udid) {
        synchronized (cloud) {
            return cloud.device(udid).deepCopy();
        }
    }

    /** The cover photo's bytes as uploaded, or null. */
    public static byte[] cover(CloudServer cloud, String udid) {
        synchronized (cloud) {
            JsonObject device = cloud.device(udid);
            return device == null || !device.has("cover") ? null
                    : Base64.getDecoder().decode(CloudServer.str(device, "cover"));
        }
    }

    private static JsonObject common(int errorCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("message", message);
        return reply;
    }

    /** The speaker, when the account is bound to it. */
    private static JsonObject bound(CloudServer cloud, String udid, String account) {
        JsonObject device = cloud.device(udid);
        if (device == null || account == null) {
            return null;
        }
        for (JsonElement user : device.getAsJsonArray("users")) {
            if (user.getAsString().equals(account)) {
                return device;
            }
        }
        return null;
    }

    /** The requested speakers the account is bound to, in the order asked. */
    private static List<JsonObject> requested(CloudServer cloud, JsonObject request, String account) {
        List<JsonObject> devices = new ArrayList<>();
        JsonArray asked = request.getAsJsonArray("devices");
        if (asked != null) {
            for (JsonElement element : asked) {
                JsonObject device = bound(cloud, CloudServer.str(element.getAsJsonObject(), "udid"), account);
                if (device != null) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }
}
