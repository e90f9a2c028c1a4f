/*
 * The cloud stand-in's usage reports and conversation records (see CloudServer). Reports belong to
 * an account and a speaker and carry their read state; a speaker's conversation records are what
 * was said to it and what it answered, newest first.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ReportCloud {

    static void register(CloudServer cloud) {
        cloud.on("getInteractionsReportList", (request, account) -> {
            List<JsonObject> reports = reports(cloud, account, CloudServer.str(request, "udid"));
            int pageSize = request.get("pageSize").getAsInt();
            int page = request.get("page").getAsInt();
            JsonArray records = new JsonArray();
            for (int i = (page - 1) * pageSize; i < reports.size() && i < page * pageSize; i++) {
                JsonObject report = reports.get(i);
                JsonObject record = new JsonObject();
                for (String key : new String[]{"id", "title", "summary", "createTime", "notificationDate", "read"}) {
                    record.add(key, report.get(key));
                }
                records.add(record);
            }
            JsonObject result = new JsonObject();
            result.add("records", records);
            result.addProperty("currentPage", page);
            result.addProperty("pageCount", (reports.size() + pageSize - 1) / pageSize);
            return reply(0, "成功", result);
        });
        cloud.on("getInteractionsReportDetail", (request, account) -> {
            for (JsonObject report : reports(cloud, account, CloudServer.str(request, "udid"))) {
                if (CloudServer.str(report, "notificationDate").equals(CloudServer.str(request, "notificationDate"))) {
                    JsonObject result = report.getAsJsonObject("detail").deepCopy();
                    result.addProperty("title", CloudServer.str(report, "title"));
                    result.addProperty("notificationDate", CloudServer.str(report, "notificationDate"));
                    return reply(0, "成功", result);
                }
            }
            return reply(3001, "当天没有报告", null);
        });
        cloud.on("updateInteractionsReportStatus", (request, account) -> {
            String read = request.get("read").getAsBoolean() ? "1" : "0";
            List<String> ids = new ArrayList<>();
            for (JsonElement id : request.getAsJsonArray("ids")) {
                ids.add(id.getAsString());
            }
            for (JsonObject report : reports(cloud, account, CloudServer.str(request, "udid"))) {
                if (ids.contains(CloudServer.str(report, "id"))) {
                    report.addProperty("read", read);
                }
            }
            return reply(0, "成功", null);
        });
        cloud.on("getUdidMoment", (request, account) -> {
            String udid = CloudServer.str(request, "udid");
            String start = CloudServer.str(request, "startTime");
            long before = start.isEmpty() ? Long.MAX_VALUE : Long.parseLong(start);
            int stepSize = request.get("stepSize").getAsInt();
            JsonObject device = null;
            for (JsonElement element : cloud.data.getAsJsonArray("devices")) {
                if (CloudServer.str(element.getAsJsonObject(), "udid").equals(udid)) {
                    device = element.getAsJsonObject();
                }
            }
            List<JsonObject> older = new ArrayList<>();
            for (JsonElement element : cloud.data.getAsJsonArray("moments")) {
                JsonObject moment = element.getAsJsonObject();
                if (CloudServer.str(moment, "udid").equals(udid) && moment.get("time").getAsLong() < before) {
                    older.add(moment);
                }
            }
            older.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            JsonArray list = new JsonArray();
            for (int i = 0; i < older.size() && i < stepSize; i++) {
                JsonObject moment = older.get(i);
                JsonObject row = new JsonObject();
                row.add("time", moment.get("time"));
                row.add("req", moment.get("req"));
                row.add("resp", moment.get("resp"));
                row.addProperty("nickname", device == null ? "" : CloudServer.str(device, "nickName"));
                row.addProperty("uri", device == null ? "" : CloudServer.str(device, "avatarURL"));
                list.add(row);
            }
            JsonObject result = new JsonObject();
            result.addProperty("err", 0);
            result.addProperty("stepSize", stepSize);
            result.addProperty("lastPage", older.size() <= stepSize);
            result.addProperty("startTime", start);
            result.add("list", list);
            return reply(0, "成功", result);
        });
    }

    /** The account's reports on the speaker, newest first as the data file holds them. */
    private static List<JsonObject> reports(CloudServer cloud, String account, String udid) {
        List<JsonObject> reports = new ArrayList<>();
        for (JsonElement element : cloud.data.getAsJsonArray("reports")) {
            JsonObject report = element.getAsJsonObject();
            if (CloudServer.str(report, "account").equals(account) && CloudServer.str(report, "udid").equals(udid)) {
                reports.add(report);
            }
        }
        return reports;
    }

    private static JsonObject reply(int errorCode, String message, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("message", message);
        if (result != null) {
            reply.add("result", result);
        }
        return reply;
    }
}
