/*
 * Stand-in for the maker's utilities, which are not served: the phone's id, the app version, the
 * network state and Simplified to Traditional Chinese (through the served opencc4j).
 */
package com.unisound.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.util.UUID;

public class Utils {

    /**
     * A random id made once and kept in the preferences, so the phone keeps one udid for push.
     */
    public static String getPhoneID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        String id = preferences.getString("phone_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("phone_id", id).commit();
        }
        return id;
    }

    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String s2t(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
