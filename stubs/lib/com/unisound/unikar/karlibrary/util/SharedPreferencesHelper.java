/*
 * Stand-in for the maker's preference helper, which is not served: the current speaker, the access
 * token and the account id, kept in the app's "karrobot_shared" preferences.
 */
package com.unisound.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    private static final String SHARED = "karrobot_shared";

    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context, String name) {
        return new SharedPreferencesHelper(context, name);
    }

    public void saveStringValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
    }

    public static String getUdId(Context context) {
        return prefs(context).getString("udid", "");
    }

    public static void setUdId(Context context, String udid) {
        prefs(context).edit().putString("udid", udid).commit();
    }

    public static String getDeviceAppkey(Context context) {
        return prefs(context).getString("dAppkey", "");
    }

    public static void setDeviceAppkey(Context context, String appkey) {
        prefs(context).edit().putString("dAppkey", appkey).commit();
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString("access_token", "");
    }

    public static void setAccessToken(Context context, String token) {
        prefs(context).edit().putString("access_token", token).commit();
    }

    public static String getAccountId(Context context) {
        return prefs(context).getString("account_id", "");
    }

    public static void setAccountId(Context context, String accountId) {
        prefs(context).edit().putString("account_id", accountId).commit();
    }
}
