/*
 * Converts between JSON and objects with one shared Gson instance. Every parse method funnels into
 * parse, which turns any exception into null, so callers check for null instead of catching.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.model.DeviceStatusMessage;

import com.google.gson.Gson;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Json 解析工具：解析失败（空串、非 Json）时返回 null
 */
public class JsonParseUtil {

    private static final Gson gson = new Gson();

    public static <T> T json2Object(String json, Class<T> c) {
        return parse(json, c);
    }

    public static String object2Json(Object object) {
        // Not routed through parse, so serialization errors reach the caller.
        return gson.toJson(object);
    }

    public static List<DeviceStatusBean.DeviceStatus> json2DeviceStatusArray(String json) {
        // The anonymous TypeToken subclass keeps the List element type that erasure would drop, so
        // Gson builds DeviceStatus objects rather than generic maps.
        return parse(json, new TypeToken<List<DeviceStatusBean.DeviceStatus>>() {
        }.getType());
    }

    public static List<DeviceStatusMessage> json2DeviceStatusMessageArray(String json) {
        return parse(json, new TypeToken<List<DeviceStatusMessage>>() {
        }.getType());
    }

    public static List<DeviceUniqueInfo> json2DeviceUniqueInfoArray(String json) {
        return parse(json, new TypeToken<List<DeviceUniqueInfo>>() {
        }.getType());
    }

    private static <T> T parse(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
