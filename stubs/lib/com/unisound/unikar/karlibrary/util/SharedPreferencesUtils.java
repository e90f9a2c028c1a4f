/*
 * Stand-in for the maker's preference utilities, which are not served: the cached speaker statuses,
 * the account's speakers and the Traditional Chinese switch, in "karrobot_shared".
 */
package com.unisound.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    public static String getDeviceStatus(Context context) {
        return prefs(context).getString("device_status", "");
    }

    public static void setDeviceStatus(Context context, String json) {
        prefs(context).edit().putString("device_status", json).commit();
    }

    public static String getUserUdid(Context context) {
        return prefs(context).getString("user_udid", "");
    }

    public static void setUserUdid(Context context, String json) {
        prefs(context).edit().putString("user_udid", json).commit();
    }

    public static boolean isTWLanguage(Context context) {
        return prefs(context).getBoolean("tw_language", false);
    }

    public static void setTWLanguage(Context context, boolean tw) {
        prefs(context).edit().putBoolean("tw_language", tw).commit();
    }
}
