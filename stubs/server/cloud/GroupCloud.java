/*
 * The cloud stand-in's family groups (see CloudServer): the chat groups the app registers, with
 * their owners and the speakers put in them; and the speakers bound to an account with their names.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class GroupCloud {

    static void register(CloudServer cloud) {
        JsonArray groups = new JsonArray();
        cloud.data.add("groups", groups);
        cloud.on("createGroup", (request, account) -> {
            JsonObject group = new JsonObject();
            group.addProperty("groupId", CloudServer.str(request, "groupId"));
            group.addProperty("groupName", CloudServer.str(request, "groupName"));
            group.addProperty("owner", account);
            group.add("udids", new JsonArray());
            groups.add(group);
            return code(0, "成功");
        });
        cloud.on("deleteGroup", (request, account) -> {
            JsonObject group = group(groups, CloudServer.str(request, "groupId"));
            if (group == null) {
                return code(1, "群组不存在");
            }
            if (CloudServer.str(group, "owner").equals(account)) {
                groups.remove(group);
            }
            return code(0, "成功");
        });
        cloud.on("queryDevice", (request, account) -> {
            JsonArray result = new JsonArray();
            JsonObject group = group(groups, CloudServer.str(request, "groupId"));
            if (group != null) {
                JsonArray devices = new JsonArray();
                for (JsonElement udid : group.getAsJsonArray("udids")) {
                    JsonObject device = cloud.device(udid.getAsString());
                    JsonObject info = new JsonObject();
                    info.addProperty("udid", udid.getAsString());
                    info.addProperty("nickname", device == null ? "" : CloudServer.str(device, "nickName"));
                    info.addProperty("icon", device == null ? "" : CloudServer.str(device, "avatarURL"));
                    devices.add(info);
                }
                JsonObject item = new JsonObject();
                item.addProperty("groupId", CloudServer.str(group, "groupId"));
                item.add("devices", devices);
                result.add(item);
            }
            JsonObject reply = code(0, "成功");
            reply.add("result", result);
            return reply;
        });
        cloud.on("addGroupDevice", (request, account) -> changeDevices(groups, request, true));
        cloud.on("removeGroupDevice", (request, account) -> changeDevices(groups, request, false));
        cloud.on("getMyBindDevice", (request, account) -> {
            JsonArray set = new JsonArray();
            for (JsonElement element : cloud.data.getAsJsonArray("devices")) {
                JsonObject device = element.getAsJsonObject();
                if (account != null && device.getAsJsonArray("users").contains(new JsonPrimitive(account))) {
                    JsonObject item = new JsonObject();
                    item.add("udid", device.get("udid"));
                    item.add("dAppkey", device.get("dAppkey"));
                    set.add(item);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("err", account == null ? 401 : 0);
            reply.add("set", set);
            return reply;
        });
    }

    private static JsonObject changeDevices(JsonArray groups, JsonObject request, boolean add) {
        JsonObject group = group(groups, CloudServer.str(request, "groupId"));
        if (group == null) {
            return code(1, "群组不存在");
        }
        JsonArray udids = group.getAsJsonArray("udids");
        for (JsonElement udid : request.getAsJsonArray("udids")) {
            udids.remove(udid);
            if (add) {
                udids.add(udid);
            }
        }
        return code(0, "成功");
    }

    private static JsonObject group(JsonArray groups, String groupId) {
        for (JsonElement element : groups) {
            if (CloudServer.str(element.getAsJsonObject(), "groupId").equals(groupId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject code(int errorCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("message", message);
        return reply;
    }
}
