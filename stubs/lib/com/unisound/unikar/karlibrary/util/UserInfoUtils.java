/*
 * Stand-in for the maker's user info store (com.unisound.unikar.karlibrary.util.UserInfoUtils), which
 * is not served: reads the user info the app keeps as JSON under "userinfo" in "karrobot_shared".
 */
package com.unisound.unikar.karlibrary.util;

import android.content.Context;

import com.google.gson.Gson;
import com.unisound.unikar.karlibrary.model.UserInfo;

public class UserInfoUtils {

    /** The stored user, or null when none is stored. */
    public static UserInfo getUserInfo(Context context) {
        String json = context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).getString("userinfo", "");
        try {
            return new Gson().fromJson(json, UserInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
