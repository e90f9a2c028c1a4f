/*
 * The cloud stand-in's alarm endpoints: alarms kept per speaker (udid) in memory, and the alarm
 * rings listed in cloud-data.json ("alarmRings", addresses relative to the stand-in).
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class AlarmCloud {

    /** the reply code the app reads as "this speaker has no alarms" */
    static final int NO_ALARM = 3018;
    static final int UNKNOWN_ALARM = 3019;
    /** push ids telling the speaker's accounts that its alarms were set or deleted */
    static final int ALARM_SET = 1009;
    static final int ALARM_DELETED = 1010;

    private final Map<String, JsonArray> alarms = new HashMap<>();
    private int nextId = 1;

    static void register(CloudServer cloud) {
        AlarmCloud alarmCloud = new AlarmCloud();
        cloud.on("searchAlarmByUdid", (request, account) -> alarmCloud.list(CloudServer.str(request, "udid")));
        cloud.on("addAlarm", (request, account) -> changed(cloud, request, ALARM_SET, alarmCloud.add(
                CloudServer.str(request, "udid"), request.getAsJsonObject("alarm"))));
        cloud.on("editAlarm", (request, account) -> changed(cloud, request, ALARM_SET, alarmCloud.edit(
                CloudServer.str(request, "udid"), request.getAsJsonObject("alarm"))));
        cloud.on("deleteAlarm", (request, account) -> changed(cloud, request, ALARM_DELETED, alarmCloud.delete(
                CloudServer.str(request, "udid"), request.getAsJsonArray("alarmClockIds"))));
        cloud.on("searchAlarmMusicList", (request, account) -> rings(cloud));
    }

    /** After a successful change, tells every account of the speaker over push. */
    private static JsonObject changed(CloudServer cloud, JsonObject request, int pushId, JsonObject reply) {
        if (reply.get("errorCode").getAsInt() == 0) {
            JsonObject msg = new JsonObject();
            msg.addProperty("id", pushId);
            msg.addProperty("udid", CloudServer.str(request, "udid"));
            cloud.pushToSpeaker(CloudServer.str(request, "udid"), msg);
        }
        return reply;
    }

    private static JsonObject reply(int errorCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("message", message);
        return reply;
    }

    private JsonArray of(String udid) {
        JsonArray list = alarms.get(udid);
        if (list == null) {
            list = new JsonArray();
            alarms.put(udid, list);
        }
        return list;
    }

    private JsonObject list(String udid) {
        JsonArray list = of(udid);
        if (list.size() == 0) {
            return reply(NO_ALARM, "没有闹钟");
        }
        JsonObject result = new JsonObject();
        result.add("alarmClockList", list.deepCopy());
        JsonObject reply = reply(0, "");
        reply.add("result", result);
        return reply;
    }

    private JsonObject add(String udid, JsonObject alarm) {
        JsonObject stored = alarm.deepCopy();
        stored.addProperty("alarmClockId", nextId++);
        of(udid).add(stored);
        return reply(0, "添加成功");
    }

    private JsonObject edit(String udid, JsonObject alarm) {
        JsonArray list = of(udid);
        for (int i = 0; i < list.size(); i++) {
            if (CloudServer.str(list.get(i).getAsJsonObject(), "alarmClockId").equals(CloudServer.str(alarm, "alarmClockId"))) {
                list.set(i, alarm.deepCopy());
                return reply(0, "修改成功");
            }
        }
        return reply(UNKNOWN_ALARM, "闹钟不存在");
    }

    private JsonObject delete(String udid, JsonArray ids) {
        for (JsonElement id : ids) {
            Iterator<JsonElement> alarm = of(udid).iterator();
            while (alarm.hasNext()) {
                if (CloudServer.str(alarm.next().getAsJsonObject(), "alarmClockId").equals(id.getAsString())) {
                    alarm.remove();
                }
            }
        }
        return reply(0, "删除成功");
    }

    /** The rings of the data file, each address made absolute on the stand-in. */
    private static JsonObject rings(CloudServer cloud) {
        JsonArray ringList = new JsonArray();
        for (JsonElement element : cloud.data.getAsJsonArray("alarmRings")) {
            JsonObject ring = element.getAsJsonObject().deepCopy();
            ring.addProperty("audioUrl", cloud.base() + "/" + CloudServer.str(ring, "audioUrl"));
            ringList.add(ring);
        }
        JsonObject result = new JsonObject();
        result.add("ringList", ringList);
        JsonObject reply = reply(0, "");
        reply.add("result", result);
        return reply;
    }
}
