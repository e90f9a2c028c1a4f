/*
 * The cloud stand-in's part for putting a speaker on Wi-Fi and adding it to an account. The speaker
 * cannot be had here, so its side is a plain call: "speaker/online" (or speakerOnline from a test)
 * says that a speaker came online for an account with the Wi-Fi name it heard; it waits in
 * "newDevices" until the account binds it, and then joins "devices" with the account as a user.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class WifiCloud {

    static void register(CloudServer cloud) {
        cloud.on("speaker/online", (request, account) -> online(cloud, request));
        cloud.on("queryNewDevice", (request, account) -> {
            JsonObject reply = new JsonObject();
            JsonArray set = new JsonArray();
            if (account == null) {
                reply.addProperty("err", 401);
            } else {
                reply.addProperty("err", 0);
                for (JsonElement element : newDevices(cloud)) {
                    JsonObject speaker = element.getAsJsonObject();
                    if (CloudServer.str(speaker, "accountId").equals(account)) {
                        JsonObject udid = new JsonObject();
                        udid.add("udid", speaker.get("udid"));
                        udid.add("dAppkey", speaker.get("dAppkey"));
                        set.add(udid);
                    }
                }
            }
            reply.add("set", set);
            return reply;
        });
        cloud.on("bindDevice", (request, account) -> {
            String udid = CloudServer.str(request, "udid");
            JsonObject reply = new JsonObject();
            reply.addProperty("udid", udid);
            JsonObject speaker = null;
            for (JsonElement element : newDevices(cloud)) {
                JsonObject candidate = element.getAsJsonObject();
                if (account != null && CloudServer.str(candidate, "udid").equals(udid)
                        && CloudServer.str(candidate, "accountId").equals(account)) {
                    speaker = candidate;
                }
            }
            if (speaker == null) {
                reply.addProperty("err", account == null ? 401 : 404);
                return reply;
            }
            newDevices(cloud).remove(speaker);
            JsonObject device = cloud.device(udid);
            if (device == null) {
                device = new JsonObject();
                device.addProperty("nickName", "");
                device.addProperty("avatarURL", "");
                device.add("users", new JsonArray());
                cloud.data.getAsJsonArray("devices").add(device);
            }
            for (Map.Entry<String, JsonElement> entry : speaker.entrySet()) {
                if (!entry.getKey().equals("accountId")) {
                    device.add(entry.getKey(), entry.getValue());
                }
            }
            device.addProperty("online", 1);
            boolean user = false;
            for (JsonElement element : device.getAsJsonArray("users")) {
                user |= element.getAsString().equals(account);
            }
            if (!user) {
                device.getAsJsonArray("users").add(account);
            }
            cloud.speakersChanged(account);
            reply.addProperty("err", 0);
            return reply;
        });
    }

    /** The speaker's side: it heard the Wi-Fi name and password and came online for karAccount. */
    public static void speakerOnline(CloudServer cloud, String udid, String dAppkey, String karAccount, String ssid) {
        JsonObject request = new JsonObject();
        request.addProperty("udid", udid);
        request.addProperty("dAppkey", dAppkey);
        request.addProperty("karAccount", karAccount);
        request.addProperty("ssid", ssid);
        synchronized (cloud) {
            online(cloud, request);
        }
    }

    /**
     * Keeps what the speaker sent (udid, dAppkey, ssid and any status fields) for the account behind
     * karAccount, replacing an earlier report of the same speaker.
     */
    private static JsonObject online(CloudServer cloud, JsonObject request) {
        JsonObject reply = new JsonObject();
        JsonObject user = cloud.user("karAccount", CloudServer.str(request, "karAccount"));
        if (user == null || CloudServer.str(request, "udid").isEmpty()) {
            reply.addProperty("err", 404);
            return reply;
        }
        JsonObject speaker = request.deepCopy();
        speaker.remove("karAccount");
        speaker.addProperty("accountId", CloudServer.str(user, "accountId"));
        JsonArray pending = newDevices(cloud);
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (CloudServer.str(pending.get(i).getAsJsonObject(), "udid").equals(CloudServer.str(speaker, "udid"))) {
                pending.remove(i);
            }
        }
        pending.add(speaker);
        reply.addProperty("err", 0);
        return reply;
    }

    private static JsonArray newDevices(CloudServer cloud) {
        if (!cloud.data.has("newDevices")) {
            cloud.data.add("newDevices", new JsonArray());
        }
        return cloud.data.getAsJsonArray("newDevices");
    }
}
