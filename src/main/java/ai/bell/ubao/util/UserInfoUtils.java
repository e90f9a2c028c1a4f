/*
 * Stores the user record as JSON under the key userinfo in the private karrobot_shared preferences
 * and reads it back through JsonParseUtil. Until setUserInfo has run, the read passes an empty
 * string to json2Object.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.model.UserInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserInfoUtils {

	public static UserInfo getUserInfo(Context context){
		SharedPreferences preferences = context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE); 
		String user_json = preferences.getString("userinfo","");
		return JsonParseUtil.json2Object(user_json, UserInfo.class);
	}
	
	public static void setUserInfo(Context context,UserInfo userInfo){
		SharedPreferences preferences = context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE); 
		Editor editor = preferences.edit();
		String data = JsonParseUtil.object2Json(userInfo);
		editor.putString("userinfo", data);
		// commit writes synchronously, so a read right after this call sees the new record.
		editor.commit();
	}
}
