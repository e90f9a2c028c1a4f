/*
 * Base screen for the app's activities: it installs a shared header layout, finishes itself on a
 * fixed broadcast, and while resumed makes its push listener the one the shared push manager
 * calls. On connect the listener reports device details and version; on a token error it
 * reconnects or refreshes the access token over HTTP, and falls back to opening HomeActivity with
 * a logout flag. Push messages update the device status list and the selected program kept in
 * preferences, then go to the subclass's receivedMsg on the UI thread. The "karrobot_shared"
 * preferences hold the refresh token, its expiry time and the selected program, which play() also
 * writes.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.model.DeviceStatusMessage;
import ai.bell.ubao.model.PlayerItem;
import ai.bell.ubao.model.ResponseBean;
import ai.bell.ubao.model.SelectStoryData;
import ai.bell.ubao.model.VersionStatus;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.StatusBarUtil;
import ai.bell.ubao.util.Toaster;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.lib.push.CommonPushManager;
import com.unisound.lib.push.bean.PushParam;
import com.unisound.lib.push.intf.IpushListener;
import com.unisound.unikar.karlibrary.iot.DeviceCapacityReport;
import com.unisound.unikar.karlibrary.iot.IotMessageEnum;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.MacUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import taobe.tec.jcc.JChineseConvertor;

/**
 * Subclasses must implement receivedMsg. The class implements the click listener with an empty
 * onClick, so subclasses can pass this to views and override onClick.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Null until setTitle is first called, because that is where the header text view is looked
     * up.
     */
    protected TextView title;

    private ImageView iv_line;

    private View include_head;

    /**
     * Counts reconnects after a "token_error" disconnect. Retries are allowed while it is at most
     * 3, so from 0 this instance reconnects up to four times. Only onCreate resets it; a
     * successful token refresh does not.
     */
    private int connect_time = 0;

    /**
     * Tag sent with the refresh-token request; okCallBack.onResponse acts only on responses whose
     * tag string equals it.
     */
    private final String REFRESHTOKENREQUEST = "refresh_token_request";

    //毫秒为单位
    private static final long DEFINE_TIME = 1000;
    /**
     * startTime starts at 0, so the first judgeClikFast call always sees a gap far above
     * DEFINE_TIME and returns false.
     */
    private long startTime;
    private long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // The background depends only on this result: 0 selects black, any other value the header
        // colour.
        int result = StatusBarUtil.StatusBarLightMode(this);

        LinearLayout ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        if (result == 0) {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
        } else {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
        }

        iv_line = (ImageView) findViewById(R.id.iv_line);
        include_head = findViewById(R.id.include_head);
        connect_time = 0;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("finish_karrobot_app");
        // Registered here and unregistered in onDestroy, so each live instance listens until it is
        // destroyed.
        registerReceiver(finishReceiver, mFilter);
    }

    /**
     * Not called by this class; subclasses call it. On API 19–20 it only makes the status bar
     * translucent. From API 21 it clears that flag again and instead lays content out behind a
     * transparent, app-drawn status bar.
     */
    @SuppressLint("NewApi")
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Does the same as onResume, for subclasses that must reinstall the listener at another point.
     */
    protected void setPushListener() {
        CommonPushManager.getInstance().setListener(pushListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push manager is a singleton with one listener, so each resume points it at this
        // activity. Callbacks then reach whichever activity resumed most recently.
        CommonPushManager.getInstance().setListener(pushListener);

        LinearInterpolator lir = new LinearInterpolator();
        // true slides in from the left and false from the right, so the line and the header enter
        // from opposite sides over 650 ms.
        Animation left_animation = AnimationUtils.makeInAnimation(this, true);//传入true
        left_animation.setDuration(650);
        left_animation.setInterpolator(lir);
        iv_line.setAnimation(left_animation);

        Animation right_animation = AnimationUtils.makeInAnimation(this, false);//传入false
        right_animation.setDuration(650);
        right_animation.setInterpolator(lir);
        include_head.setAnimation(right_animation);

        Bugtags.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; any exception here is
        // ignored so destruction goes on.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {

        }

    }

    /**
     * Any instance that receives the "finish_karrobot_app" broadcast finishes, so one broadcast
     * closes every live screen built on this class.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "finish_karrobot_app":
                    finish();
                    break;
            }
        }
    };

    public IpushListener pushListener = new IpushListener() {

        // Builds the device capacity report by setting four fields on the same nested path (app
        // key, phone id, app version, MAC address) and sends it as JSON. The version status
        // follows it.
        @Override
        public void onChannelConnected() {
            //向服务器主动汇报信息
            //1.汇报设备外观
            DeviceCapacityReport deviceCapacityReport = new DeviceCapacityReport();
            deviceCapacityReport.getMB().getDS().getUI()
                    .getPT()
                    .getDI()
                    .setAppKey("YOUR_APP_KEY");
            deviceCapacityReport.getMB().getDS().getUI()
                    .getPT()
                    .getDI()
                    .setUdid(Utils.getPhoneID(BaseActivity.this));
            deviceCapacityReport.getMB().getDS().getUI()
                    .getPT()
                    .getDI()
                    .setAppVersion(String.valueOf(Utils.getVersion(BaseActivity.this)));
            deviceCapacityReport.getMB().getDS().getUI()
                    .getPT()
                    .getDI()
                    .setMac(MacUtils.getMacAddr());
            CommonPushManager.getInstance().sendMessage(JsonParseUtil.object2Json(deviceCapacityReport));

            VersionStatus versionStatus = new VersionStatus();
            // The version status carries the account id, so it is sent only while an account is
            // stored (none is after logout).
            String accountId = SharedPreferencesHelper.getAccountId(BaseActivity.this);
            if (!TextUtils.isEmpty(accountId)) {
                // The stored account id must be a numeric string; otherwise parseInt throws.
                versionStatus.setKa(Integer.parseInt(accountId));
                versionStatus.setVer("1.1");
                CommonPushManager.getInstance().sendMessage(JsonParseUtil.object2Json(versionStatus));
            }
            Log.e("Connected", "Connected");
        }

        @Override
        public void onChannelDisConnected(String reason) {

            // Only "token_error" is handled; any other reason is just logged.
            if (reason.equals("token_error")) {
                final SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                String flushToken = SharedPreferencesHelper.getAccessToken(BaseActivity.this);
                long flushToken_timestamp = preferences.getLong("flushToken_timestamp", 0);
                // Reconnects directly only while the counter allows it, the stored refresh-token
                // expiry is not yet past, and an access token is stored. For example, at
                // connect_time 3 one more reconnect runs and the counter reaches 4, so the next
                // token error takes the else branch.
                if (connect_time <= 3 && System.currentTimeMillis() <= flushToken_timestamp && !TextUtils.isEmpty(flushToken)) {
                    connect_time++;
                    initPushClient();
                } else {
                    // Runs on the UI thread because it shows toasts and starts an activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.isNetworkAvailable(BaseActivity.this)) {
                                SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                                long flushToken_timestamp = preferences.getLong("flushToken_timestamp", 0);
                                // The expiry is read again here. Once it is past, the refresh
                                // token and timestamp are cleared and the user is sent to log out.
                                // Otherwise this branch was reached through an exhausted counter
                                // or an empty access token, and a refresh is tried with the stored
                                // refresh token.
                                if (System.currentTimeMillis() > flushToken_timestamp) {

                                    preferences.edit().putString("flushToken", "").commit();
                                    preferences.edit().putLong("flushToken_timestamp", 0).commit();
                                    Toaster.showShortToast(BaseActivity.this, "token失效，请重新登录");
                                    Log.e("logout", "token失效，请重新登录");
                                    Intent logout_intent = new Intent(BaseActivity.this, HomeActivity.class);

                                    // HomeActivity is opened with the boolean extra "logout" set
                                    // to true; okCallBack starts it the same way.
                                    logout_intent.putExtra("logout", true);

                                    BaseActivity.this.startActivity(logout_intent);
                                } else {
                                    refreshAccessToken(preferences.getString("flushToken", ""));
                                }
                            } else {
                                // With no network only a toast is shown: no retry, no logout, and
                                // the counter is unchanged.
                                Toaster.showShortToast(BaseActivity.this, "网络断开，请检查网络");
                            }
                        }
                    });
                }
            }
            Log.e("DisConnected", reason);
        }

        @Override
        public void onReceivedMsg(IotMessageEnum iotMessageEnum, Object obj, String msg) {
            Log.e("message", msg);
            // For NONE messages the JSON "id" field chooses the handling. Any parse failure, such
            // as text that is not a JSON object or has no id, gives -1.
            if (iotMessageEnum.equals(IotMessageEnum.NONE)) {
                int id = -1;
                try {
                    JsonParser parse = new JsonParser();
                    id = ((JsonObject) parse.parse(msg)).get("id").getAsInt();
                } catch (Exception e) {
                    id = -1;
                }
                // With id -1 the message is read as an array of status messages. Every entry with
                // id 1005 whose udid matches a stored device copies its status into that device's
                // online field. The list is written back even when nothing matched.
                if (id == -1) {
                    //处理消息内容
                    List<DeviceStatusBean.DeviceStatus> deviceStatusListLocal = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(BaseActivity.this));
                    List<DeviceStatusMessage> deviceStatusMessageList = JsonParseUtil.json2DeviceStatusMessageArray(msg);
                    if (deviceStatusListLocal != null && deviceStatusMessageList != null) {
                        for (DeviceStatusMessage deviceStatusMessage : deviceStatusMessageList) {
                            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusListLocal) {
                                if (deviceStatusMessage.getUdid().equals(deviceStatus.getUdid()) && deviceStatusMessage.getId() == 1005) {
                                    deviceStatus.setOnline(deviceStatusMessage.getStatus());
                                }
                            }
                        }
                        SharedPreferencesUtils.setDeviceStatus(BaseActivity.this, JsonParseUtil.object2Json(deviceStatusListLocal));
                    }
                } else if (id == 1006) {
                    List<DeviceStatusBean.DeviceStatus> deviceStatusListLocal = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(BaseActivity.this));
                    DeviceStatusMessage deviceStatusMessage = JsonParseUtil.json2Object(msg, DeviceStatusMessage.class);
                    if (deviceStatusListLocal != null) {
                        for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusListLocal) {
                            if (deviceStatusMessage.getUdid().equals(deviceStatus.getUdid()) && deviceStatusMessage.getId() == 1006) {
                                if (deviceStatusMessage.getStatus() == 1) {
                                    deviceStatus.setPlaying(1);
                                } else if (deviceStatusMessage.getStatus() == 2) {
                                    deviceStatus.setPlaying(2);
                                } else if (deviceStatusMessage.getStatus() == 3) {
                                    deviceStatus.setOnline(1);
                                } else if (deviceStatusMessage.getStatus() == 4) {
                                    deviceStatus.setPlaying(2);
                                }
                            }
                        }
                        SharedPreferencesUtils.setDeviceStatus(BaseActivity.this, JsonParseUtil.object2Json(deviceStatusListLocal));
                    }
                } else if (id == 1003) {
                    PlayerItem temp_playerItem = JsonParseUtil.json2Object(msg, PlayerItem.class);
                    if (temp_playerItem != null) {
                        String udId = SharedPreferencesHelper.getUdId(BaseActivity.this);
                        if (udId.equals(temp_playerItem.getUdid())) {
                            SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);

                            SelectStoryData selectStoryData = new SelectStoryData();
                            selectStoryData.setAlbum(temp_playerItem.getName());
                            selectStoryData.setSubfolder(temp_playerItem.getArtist());
                            selectStoryData.setfID(temp_playerItem.getFileID());
                            String select_data = JsonParseUtil.object2Json(selectStoryData);
                            preferences.edit().putString("select_program", select_data).commit();
                        }
                    }
                }
            } else if (iotMessageEnum.equals(IotMessageEnum.IACT)) {
                if (msg != null) {
                    Log.e("IACT", msg);
                }
            }
            // Every message, whatever its type or id, is also passed to receivedMsg on the UI
            // thread after the local handling above. Exceptions thrown there are printed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        receivedMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Receives the raw text of every push message on the UI thread. Exceptions it throws are
     * caught and printed, so they do not crash the activity.
     */
    protected abstract void receivedMsg(String msg);


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with Bugtags.onResume in onResume; dispatchTouchEvent also passes each touch to
        // Bugtags before normal dispatch.
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * An overload taking String, separate from the inherited setTitle(CharSequence). The header
     * view is looked up on each call. When the TW language flag is set, simplified characters are
     * converted to traditional, and if the converter throws IOException the unconverted text is
     * shown.
     */
    public void setTitle(String str) {
        title = (TextView) findViewById(R.id.text_title);
        String showStr = str;
        if (SharedPreferencesUtils.isTWLanguage(this)) {
            try {
                //简体转繁体
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                showStr = jChineseConvertor.s2t(showStr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        title.setText(showStr);
    }

    /**
     * 动画效果 从右往左进入
     */
    public void rightToLeft() {
        // Like leftToRight, this only takes effect when called right after startActivity or
        // finish.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 动画效果 从左往右进入
     */
    public void leftToRight() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard() {
        // Does nothing when no view has focus. HIDE_NOT_ALWAYS lets the window keep a keyboard
        // that the user opened explicitly.
        try {
            View view = BaseActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示软键盘
     */
    protected void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null; any failure here is printed rather than thrown.
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the refresh-token request. A transport error logs the user out. A response with the
     * refresh tag and returnCode "0000" saves the new access token and reconnects push. A null
     * body, a response that fails to parse or any other code logs out.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onError(Call call, Response response, Exception e, Object resultTag) {
            Toaster.showShortToast(BaseActivity.this, "token失效，请重新登录");
            Intent logout_intent = new Intent(BaseActivity.this, HomeActivity.class);
            logout_intent.putExtra("logout", true);
            BaseActivity.this.startActivity(logout_intent);
        }

        @Override
        public void onResponse(Object o, Object resultTag) {
            if (resultTag.toString().equals(REFRESHTOKENREQUEST)) {
                if (o != null) {
                    ResponseBean autoLoginResponseBean = JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    if (autoLoginResponseBean != null && autoLoginResponseBean.getReturnCode().equals("0000")) {
                        // Saved before initPushClient because that method reads the access token
                        // from preferences.
                        SharedPreferencesHelper.setAccessToken(BaseActivity.this, autoLoginResponseBean.getResult().getAccessToken());
                        initPushClient();
                    } else {
                        Toaster.showShortToast(BaseActivity.this, "token失效，请重新登录");
                        Intent logout_intent = new Intent(BaseActivity.this, HomeActivity.class);
                        logout_intent.putExtra("logout", true);
                        BaseActivity.this.startActivity(logout_intent);
                    }
                } else {
                    Toaster.showShortToast(BaseActivity.this, "token失效，请重新登录");
                    Intent logout_intent = new Intent(BaseActivity.this, HomeActivity.class);
                    logout_intent.putExtra("logout", true);
                    BaseActivity.this.startActivity(logout_intent);
                }
            }
        }

        @Override
        public void onBefore(Request request, Object resultTag) {

        }

        @Override
        public void onAfter(Object resultTag) {

        }
    };

    /**
     * The argument is the refresh token from preferences; the response arrives in okCallBack
     * tagged REFRESHTOKENREQUEST.
     */
    private void refreshAccessToken(String flushToken) {
        HttpUtils.getAccessToken(flushToken, this, REFRESHTOKENREQUEST, okCallBack);
    }

    /**
     * Starts the push client with the app key and secret, the current access token, the phone id
     * as udid and "ka=<accountId>" as extras. When it connects, onChannelConnected sends the
     * reports.
     */
    private void initPushClient() {
        PushParam param = new PushParam();
        param.setAppKey("YOUR_APP_KEY");
        param.setAppSecret("YOUR_APP_SECRET");
        String token = SharedPreferencesHelper.getAccessToken(BaseActivity.this);
        param.setToken(token);
        param.setUdid(Utils.getPhoneID(BaseActivity.this));
        param.setExtras("ka=" + SharedPreferencesHelper.getAccountId(this));
        CommonPushManager.getInstance().initPushClient(this, param);
    }


    /**
     * Returns true when the call comes within DEFINE_TIME of the last accepted click. startTime
     * moves only on false, so a run of taps is measured from the last accepted one. With an
     * accepted click at T, calls at T+600 and T+1000 return true, while T+1001 returns false and
     * becomes the new start.
     */
    public boolean judgeClikFast() {
        endTime = System.currentTimeMillis();
        if (endTime - startTime <= DEFINE_TIME) {
            return true;
        } else {
            startTime = endTime;//startTime肯定要更新，此刻是结束时间，也是下次判断的起始时间
            return false;
        }
    }

    /**
     * Plays nothing itself. It records the selection as JSON with an empty subfolder under
     * "select_program", the key the 1003 push handler also writes, so whichever runs last wins.
     */
    public void play(long fid, String album) {
        SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);

        SelectStoryData selectStoryData = new SelectStoryData();
        selectStoryData.setAlbum(album);
        selectStoryData.setSubfolder("");
        selectStoryData.setfID(fid);
        String select_data = JsonParseUtil.object2Json(selectStoryData);
        preferences.edit().putString("select_program", select_data).commit();
    }
}
