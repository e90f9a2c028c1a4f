/*
 * Shows one device's management screen: it reads the udid, dAppkey and from extras, then requests
 * device info and device status and fills the nickname, avatar, battery, storage card and sleep
 * timeout views from the replies. Every network call goes through HttpUtils with a string tag and
 * the shared okCallBack. That callback branches on the tag, and onDestroy cancels by the same
 * tags. Row clicks either open other screens or start requests for unbind, nickname save, sleep
 * time and the voice list. current_sleep_time and ttsPronouncePersonId are filled from the status
 * reply and later read by the sleep popup and the voice screen launch. Exits through the back row,
 * the back key or a successful unbind or edit set result 1001 with the udid, but the first two do
 * so only when the cover was updated or a from extra was given.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.SetDeviceSleepTimeAdapter;
import ai.bell.ubao.model.BindBean;
import ai.bell.ubao.model.DeviceBasicInfo;
import ai.bell.ubao.model.DeviceBasicInfoBean;
import ai.bell.ubao.model.DeviceInfoBean;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.model.UserInfoBean;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.PopupWindowUtils;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.CircleImageView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.model.PronInfoBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceInfoActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Device id from the launching intent; it is sent with every request and returned as the
     * edit_udid extra on exit.
     */
    private String udid;
    private String dAppkey;
    private String from;
    private Context mContext;
    private CircleImageView img_user_avatar;
    private ImageView iv_battery;
    private ImageView iv_sd;
    private TextView tv_battery;
    private TextView tv_sd;
    private TextView edit_device_nick_name;
    LinearLayout btn_back;
    FrameLayout viewContent;
    /**
     * Unbind confirmation popup; a new one is built on each showUbindDialog call.
     */
    private PopupWindow dialog;
    /**
     * First entry of the latest DEVICEINFO reply; it stays null until that reply arrives, so an
     * early tap on the cover row passes no name or avatar.
     */
    private DeviceInfoBean.DeviceInfo deviceInfo;
    /**
     * Sleep-time popup; it is rebuilt on every open, and setDeviceSleepTime dismisses it without a
     * null check.
     */
    PopupWindow mSleepTimePopBottom;



    /**
     * Request tags: okCallBack compares tag.toString() against these to choose a branch, and
     * onDestroy cancels by them, so a new request kind needs a tag here, a branch there and a
     * cancel call.
     */
    private final String UBINDDEVICE = "ubind_device";
    private final String DEVICEINFO = "device_info";
    private final String EDITDEVICE = "edit_device";
    private final String DEVICESTATUS = "device_status";
    private final String DEVICESLEEPTIME = "device_sleep_time";
    private final String GET_PRON_LIST = "get_pron_list";


    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private final int SET_DEVICE_INFO = 0x0;
    private final int SET_TTS = 0x3;

    private boolean isDatePicker = true;
    /**
     * Set to true when the detail screen returns RESULT_OK; this makes a back exit return result
     * 1001 even without a from extra.
     */
    private boolean isUpdateCover = false;

    /**
     * Stays -1 until the status reply carries a non-empty sleepIdleTime; -2 makes the sleep row
     * show a toast instead of the popup; -1 is also the first option in the popup list.
     */
    private int current_sleep_time = -1;
    /**
     * Value picked in the popup; it is copied into current_sleep_time only after the server
     * reports errorCode 0.
     */
    int select_time;

    /**
     * Evaluated once at class load from the external storage directory; initView turns it into
     * imageUri.
     */
    private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";
    private Uri imageUri;

    /**
     * Voice id from the status reply or the voice screen result; a 0 here is replaced by 2 before
     * the voice screen opens.
     */
    private int ttsPronouncePersonId = 0;

    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        // Inflated with no parent, so the layout params at the addView call below decide how it
        // fills rl_body.
        View contentView = getLayoutInflater().inflate(R.layout.activity_device_info, null);
        viewContent = (FrameLayout) this.findViewById(android.R.id.content);
        // Registered on the content frame and removed in onDestroy; keep the two in step if this
        // moves.
        viewContent.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // rl_body is looked up on the activity window, so it must already exist after
        // super.onCreate, otherwise addView fails.
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        // Any of these extras may be null; only non-empty values are copied into the request
        // below.
        udid = getIntent().getStringExtra("udid");
        from = getIntent().getStringExtra("from");
        dAppkey = getIntent().getStringExtra("dAppkey");
        initView();
        // One-element list shared by the info and status requests. Both are sent at once, and
        // their replies may arrive in either order because each branch handles its own views.
        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
        if (!TextUtils.isEmpty(dAppkey)) {
            deviceUniqueInfo.setdAppkey(dAppkey);
        }
        if (!TextUtils.isEmpty(udid)) {
            deviceUniqueInfo.setUdid(udid);
        }
        deviceUniqueInfos.add(deviceUniqueInfo);
        getDeviceInfo(deviceUniqueInfos);
        getDeviceStatus(deviceUniqueInfos);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled by tag so that callbacks do not touch this activity's
        // views after it is destroyed.
        OkHttpUtils.getInstance().cancelTag(GET_PRON_LIST);
        OkHttpUtils.getInstance().cancelTag(UBINDDEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        OkHttpUtils.getInstance().cancelTag(EDITDEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICESTATUS);
        OkHttpUtils.getInstance().cancelTag(DEVICESLEEPTIME);
        // Guards the listener removal for the case where onCreate failed before viewContent was
        // set.
        if (viewContent != null) {
            viewContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    private void initView() {
        // Only builds the Uri; no file is created here.
        imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));

        isUpdateCover = false;
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        // All rows share clickListener, which switches on the view id, so a new row needs a case
        // there.
        findViewById(R.id.btn_complete).setOnClickListener(clickListener);
        findViewById(R.id.rlSolution).setOnClickListener(clickListener);
        findViewById(R.id.rl_ubind).setOnClickListener(clickListener);
        findViewById(R.id.rl_bb).setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_cover).setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_wifi).setOnClickListener(clickListener);
        findViewById(R.id.rl_alarm_clock_mg).setOnClickListener(clickListener);
        findViewById(R.id.rl_change_tts_model_mg).setOnClickListener(clickListener);
        findViewById(R.id.rl_device_sleep).setOnClickListener(clickListener);
        findViewById(R.id.rl_bind_user_manage).setOnClickListener(clickListener);

        setTitle("设备管理");
        img_user_avatar = (CircleImageView) findViewById(R.id.img_user_avatar);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        iv_sd = (ImageView) findViewById(R.id.iv_sd);
        tv_sd = (TextView) findViewById(R.id.tv_sd);
        edit_device_nick_name = (TextView) findViewById(R.id.edit_device_nick_name);
    }

    private void updateDeviceInfo() {
        // Does nothing before the DEVICEINFO reply arrives. A null or empty nickname falls back to
        // the udid, so the field is never left blank when a udid exists.
        if (deviceInfo != null) {
            if (deviceInfo.getNickName() != null) {
                edit_device_nick_name.setText((!deviceInfo.getNickName().equals("")) ? deviceInfo.getNickName() : deviceInfo.getUdid());
            } else {
                edit_device_nick_name.setText(deviceInfo.getUdid());
            }
            // R.drawable.icon_avatar1 is passed along with the avatar URL and target view.
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(deviceInfo.getAvatarURL(), img_user_avatar, R.drawable.icon_avatar1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the btn_back case: result 1001 with edit_udid is set only when the
        // cover changed or a from extra was given, then the activity finishes; other keys go to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isUpdateCover || from != null) {
                Intent intent = new Intent();
                intent.putExtra("edit_udid", udid);
                setResult(1001, intent);
            }
            finish();
            leftToRight();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Reached only after handling the back key; the event is reported as not consumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // This path finishes through super without setting any result.
        super.onBackPressed();
        leftToRight();
    }

    private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfos) {
        HttpUtils.getDeviceInfoNew(this, DEVICEINFO, deviceUniqueInfos, okCallBack);
    }

    private void getDeviceStatus(List<DeviceUniqueInfo> deviceUniqueInfos) {
        HttpUtils.getDeviceStatusNew(this, DEVICESTATUS, deviceUniqueInfos, okCallBack);
    }

    /**
     * Shows a progress dialog that the EDITDEVICE branch or onError later dismisses; it sends
     * whatever text the nickname view currently shows.
     */
    private void updateInfo(String udid) {
        PopupWindowUtils.getInstance().showDialog(getString(R.string.changeing), this);
        ArrayMap<String, String> requestStrs = new ArrayMap<>();
        requestStrs.put("udid", udid);
        requestStrs.put("nickName", (edit_device_nick_name.getText().toString()));
        HttpUtils.updateDeviceInfo(requestStrs, this, EDITDEVICE, okCallBack);
    }

    private void showUbindDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_unable, null);
        dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.ubind_dialog_sure);
        // The request is sent before the popup closes; its progress dialog comes from onBefore.
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geUbindDevice();
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.ubind_dialog_title);
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(R.string.ubind_dialog_cancel);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A touch anywhere on the full-screen root closes the popup without unbinding; the buttons
        // get their own clicks first.
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                dialog.dismiss();

                return true;
            }
        });
        // Full-screen and focusable so the popup takes input over the activity; the transparent
        // background is what lets PopupWindow handle outside touches and the back key.
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        dialog.setBackgroundDrawable(dw);
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void geUbindDevice() {
        // Tagged UBINDDEVICE, so onBefore shows the unbinding dialog and onResponse handles the
        // stored-preference cleanup.
        HttpUtils.geUbindDevice(udid, this, UBINDDEVICE, okCallBack);
    }

    private void showResult(String info, final boolean skip) {
        // The runnable given to PopupWindowUtils dismisses the dialog, and only when skip is true
        // does it also return result 1001 and finish, which makes the caller refresh the edited
        // device.
        PopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    Intent intent = new Intent();
                    intent.putExtra("edit_udid", udid);
                    setResult(1001, intent);
                    finish();
                    leftToRight();
                }
            }
        });
    }

    private void showSleepTimePop(View v) {
        // Any earlier popup is closed and dropped, so at most one sleep popup exists.
        if (mSleepTimePopBottom != null) {
            if (mSleepTimePopBottom.isShowing()) {
                mSleepTimePopBottom.dismiss();
            }
            mSleepTimePopBottom = null;
        }
        // Idle-time choices passed to the adapter together with current_sleep_time, which marks
        // the current selection.
        int[] time_list = new int[]{-1, 10, 20, 30, 60, 90};
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_device_sleep_time, null);
        ListView lv_time = (ListView) view.findViewById(R.id.lv_time);
        SetDeviceSleepTimeAdapter adapter = new SetDeviceSleepTimeAdapter(this, time_list, current_sleep_time);
        lv_time.setAdapter(adapter);
        mSleepTimePopBottom = new PopupWindow(view);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSleepTimePopBottom.dismiss();
                return true;
            }
        });
        mSleepTimePopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mSleepTimePopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mSleepTimePopBottom.setTouchable(true);
        mSleepTimePopBottom.setFocusable(true);
        mSleepTimePopBottom.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        mSleepTimePopBottom.setBackgroundDrawable(dw);
        mSleepTimePopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        // Anchored at the bottom of the window of the tapped row, using the grow-from-bottom
        // animation.
        mSleepTimePopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Precondition: showSleepTimePop has already run, because mSleepTimePopBottom is dismissed
     * without a null check. Example: with current 30, choosing 30 only closes the popup; choosing
     * 60 stores 60 in select_time and sends the request.
     */
    public void setDeviceSleepTime(int time) {
        select_time = time;
        mSleepTimePopBottom.dismiss();
        if (current_sleep_time != time) {
            HttpUtils.setDeviceSleepTime(udid, time, this, DEVICESLEEPTIME, okCallBack);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                // Passes the loaded nickname and avatar if present; a RESULT_OK reply under
                // SET_DEVICE_INFO re-fetches the device info.
                case R.id.rl_modify_cover:
                    Intent device_intent = new Intent(DeviceInfoActivity.this, DeviceDetailInfoActivity.class);
                    device_intent.putExtra("udid", udid);
                    device_intent.putExtra("dAppkey", dAppkey);
                    if (deviceInfo != null) {
                        if (deviceInfo.getNickName() != null) {
                            device_intent.putExtra("user_name", deviceInfo.getNickName());
                        }
                        device_intent.putExtra("user_avatar", deviceInfo.getAvatarURL());
                    }
                    startActivityForResult(device_intent, SET_DEVICE_INFO);
                    rightToLeft();
                    break;
                case R.id.rl_alarm_clock_mg:
                    Intent alarmIntent = new Intent(DeviceInfoActivity.this, AlarmClockMgActivity.class);
                    alarmIntent.putExtra("udid", udid);
                    startActivity(alarmIntent);
                    rightToLeft();
                    break;
                case R.id.rl_bind_user_manage:
                    Intent bind_user_manage_intent = new Intent(DeviceInfoActivity.this, BindUserManageActivity.class);
                    bind_user_manage_intent.putExtra("udid", udid);
                    bind_user_manage_intent.putExtra("dAppkey", dAppkey);
                    startActivity(bind_user_manage_intent);
                    rightToLeft();
                    break;
                case R.id.rl_change_tts_model_mg:
                    // The voice screen opens only after the GET_PRON_LIST reply succeeds, so
                    // nothing is shown right away.
                    getPronList(udid);
                    break;
                case R.id.rl_bb:
                    Intent bb_intent = new Intent(DeviceInfoActivity.this, DeviceBBInfoActivity.class);
                    bb_intent.putExtra("udid", udid);
                    bb_intent.putExtra("dAppkey", dAppkey);
                    startActivity(bb_intent);
                    rightToLeft();
                    break;
                case R.id.rlSolution:
                    Intent intent = new Intent(DeviceInfoActivity.this, HelpActivity.class);
                    startActivity(intent);
                    rightToLeft();
                    break;
                case R.id.rl_device_sleep:
                    // A -2 from the status reply blocks the popup; any other value, including the
                    // initial -1, opens it.
                    if (current_sleep_time == (-2)) {
                        Toaster.showShortToast(DeviceInfoActivity.this, "您的设备还不支持这个功能");
                    } else {
                        showSleepTimePop(v);
                    }
                    break;
                case R.id.rl_modify_wifi:
                    //连接wif网络
                    Intent connect_intent = new Intent(DeviceInfoActivity.this, ConnectNetworkFirstStepActivity.class);
                    startActivity(connect_intent);
                    rightToLeft();
                    break;
                case R.id.rl_ubind:
                    // Unbinding needs confirmation in the popup; nothing is sent from this click.
                    showUbindDialog();
                    break;
                case R.id.btn_complete:
                    // Saves the displayed nickname for this udid.
                    updateInfo(udid);
                    break;
                case R.id.btn_back:
                    // Same exit rule as the back key in onKeyDown.
                    if (isUpdateCover || from != null) {
                        Intent back_intent = new Intent();
                        back_intent.putExtra("edit_udid", udid);
                        setResult(1001, back_intent);
                    }
                    finish();
                    leftToRight();
                    break;
            }
        }
    };

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            // Only unbind and sleep-time requests show a progress dialog here; updateInfo shows
            // its own before sending, and the info, status and voice-list requests show none. The
            // tag is dereferenced, so every request must carry a non-null tag.
            if (tag.toString().equals(UBINDDEVICE)) {
                PopupWindowUtils.getInstance().showDialog(getString(R.string.ubinding), DeviceInfoActivity.this);
            } else if (tag.toString().equals(DEVICESLEEPTIME)) {
                PopupWindowUtils.getInstance().showDialog(getString(R.string.set_sleep_time), DeviceInfoActivity.this);
            }
        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Dismisses whatever progress dialog is up and shows no message, whatever the request
            // was.
            PopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(UBINDDEVICE)) {
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                // Success means a parsed reply with err 0; a parse failure or any other err shows
                // the fail text and keeps the screen open.
                if ((userInfoBean != null) && (userInfoBean.getErr() == 0)) {
                    String udid_str = SharedPreferencesHelper.getUdId(DeviceInfoActivity.this);
                    // Clears the saved current device id and appkey only when they point at the
                    // device just unbound; getUdId must not return null here.
                    if (udid_str.equals(udid)) {
                        SharedPreferencesHelper.setUdId(DeviceInfoActivity.this, "");
                        SharedPreferencesHelper.setDeviceAppkey(DeviceInfoActivity.this, "");
                    }

                    List<DeviceUniqueInfo> deviceUniqueInfos = JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(DeviceInfoActivity.this));
                    // Clears the saved device list only when it holds exactly this one device; for
                    // example, [A] with udid A is cleared, while [A, B] is kept as is.
                    if (null != deviceUniqueInfos && deviceUniqueInfos.size() == 1 && deviceUniqueInfos.get(0).getUdid().equals(udid)) {
                        SharedPreferencesUtils.setUserUdid(DeviceInfoActivity.this, "");
                    }
                    showResult(getString(R.string.ubind_success), true);
                } else {
                    showResult(getString(R.string.ubind_fail), false);
                }

            } else if (tag.toString().equals(DEVICEINFO)) {
                // Only the first entry of devInfoList is used; an empty or unparsable reply shows
                // a toast and leaves deviceInfo as it was.
                PopupWindowUtils.getInstance().dismissDialog();
                DeviceInfoBean deviceInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceInfoBean.class);
                if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null && deviceInfoBean.getDevInfoList().size() > 0) {
                    deviceInfo = deviceInfoBean.getDevInfoList().get(0);
                    updateDeviceInfo();
                } else {
                    Toaster.showShortToast(DeviceInfoActivity.this, "获取设备详细信息失败");
                }
            } else if (tag.toString().equals(EDITDEVICE)) {
                BindBean bindBean = JsonParseUtil.json2Object(response.toString(), BindBean.class);
                // On success the result popup finishes with 1001. On failure the dialog from
                // updateInfo has to be dismissed here, since showResult is not called.
                if (bindBean != null && bindBean.getErr() == 0) {
                    Toaster.cancelToast();
                    showResult(getString(R.string.edit_success), true);
                } else {
                    PopupWindowUtils.getInstance().dismissDialog();
                    Toaster.showShortToast(DeviceInfoActivity.this, "更新设备信息失败");
                }
            } else if (tag.toString().equals(DEVICESTATUS)) {
                // Only a reply with err 0 and a non-empty list changes the views, and only its
                // first entry is read; any other reply leaves them as laid out.
                DeviceBasicInfoBean deviceBasicInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceBasicInfoBean.class);
                if (deviceBasicInfoBean != null) {
                    if (deviceBasicInfoBean.getErr() == 0 && deviceBasicInfoBean.getList() != null && deviceBasicInfoBean.getList().size() > 0) {
                        try {
                            if (deviceBasicInfoBean.getList().get(0).getOnline() == 1) {
                                // A battery value of "-1%" is handled as charging: the charging
                                // text plus the animated icon, whose drawable must be an
                                // AnimationDrawable or the cast throws into the catch below.
                                if (deviceBasicInfoBean.getList().get(0).getBatPer().equals("-1%")) {
                                    tv_battery.setText(R.string.charging);
                                    iv_battery.setImageResource(R.drawable.orientation_batterying);
                                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_battery.getDrawable();
                                    animationDrawable.start();
                                } else {
                                    tv_battery.setText(getString(R.string.device_electricity) + "\n" + getString(R.string.surplus) + (deviceBasicInfoBean.getList().get(0).getBatPer()));
                                    String batteryStr = deviceBasicInfoBean.getList().get(0).getBatPer();
                                    batteryStr = batteryStr.replace("%", "");
                                    // Example: "73%" becomes 73, then 7 after integer division,
                                    // giving the name icon_orientation_battery7; "100%" gives
                                    // icon_orientation_battery10. A name with no matching drawable
                                    // falls back inside getResourceByReflect, and a non-numeric
                                    // value throws into the catch.
                                    int battery = Integer.parseInt(batteryStr);
                                    battery = battery / 10;
                                    iv_battery.setImageResource(getResourceByReflect("icon_orientation_battery" + battery));
                                }
                            } else {
                                tv_battery.setText(R.string.unknown_electricity_title);
                                iv_battery.setImageResource(R.drawable.icon_orientation_battery_off);
                            }
                            // A value with no slash is shown as is with icon_sd2. For "a/b", b
                            // goes inside the parentheses and a is shown after them, with
                            // icon_sd1. Three or more parts leave both views unchanged.
                            String[] sd_card = deviceBasicInfoBean.getList().get(0).getSdCard().split("/");
                            if (sd_card.length == 1) {
                                iv_sd.setImageResource(R.drawable.icon_sd2);
                                tv_sd.setText(sd_card[0]);
                            } else if (sd_card.length == 2) {
                                iv_sd.setImageResource(R.drawable.icon_sd1);
                                tv_sd.setText("存储卡（" + sd_card[1] + "）" + sd_card[0] + "可用");
                            }

                            // A null or empty sleepIdleTime keeps the previous current_sleep_time,
                            // and a non-numeric one throws into the catch.
                            if (deviceBasicInfoBean.getList().get(0).getSleepIdleTime() != null && !deviceBasicInfoBean.getList().get(0).getSleepIdleTime().equals(""))
                                current_sleep_time = Integer.parseInt(deviceBasicInfoBean.getList().get(0).getSleepIdleTime());
                            ttsPronouncePersonId = deviceBasicInfoBean.getList().get(0).getTtsPronouncePersonId();
                        } catch (Exception e) {
                            tv_battery.setText(R.string.unknown_electricity_title);
                            iv_battery.setImageResource(R.drawable.icon_orientation_battery_off);
                        }
                    }
                }
            } else if (tag.toString().equals(DEVICESLEEPTIME)) {
                PopupWindowUtils.getInstance().dismissDialog();
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null) {
                    // Only errorCode 0 commits select_time; otherwise the server's message is
                    // shown and the old value stays.
                    if (responseCommonBean.getErrorCode() == 0)
                        current_sleep_time = select_time;
                    else
                        Toaster.showShortToast(DeviceInfoActivity.this, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(DeviceInfoActivity.this, "设置失败");
                }
            } else if (tag.toString().equals(GET_PRON_LIST)) {
                PronInfoBean pronInfoBean = JsonParseUtil.json2Object(response.toString(), PronInfoBean.class);
                if ((pronInfoBean != null) && (pronInfoBean.getErrorCode() == 0)) {
                    Intent ttsIntent = new Intent(DeviceInfoActivity.this, TtsChangeActivity.class);
                    ttsIntent.putExtra("udid", udid);
                    // The parsed bean travels as an intent extra, and ttsPronouncePersonId goes
                    // with it after 0 is replaced by 2.
                    ttsIntent.putExtra("datas", pronInfoBean);
                    if (ttsPronouncePersonId == 0) {
                        ttsPronouncePersonId = 2;
                    }
                    ttsIntent.putExtra("ttsPronouncePersonId", ttsPronouncePersonId);
                    startActivityForResult(ttsIntent, SET_TTS);
                    rightToLeft();
                } else if (pronInfoBean != null) {
                    Toaster.showShortToast(DeviceInfoActivity.this, pronInfoBean.getMessage());
                } else {
                    Toaster.showShortToast(DeviceInfoActivity.this, getResources().getString(R.string.tts_model_get_err));
                }
            } else {
                // Tags with no branch above just close any open dialog.
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Keeps the previous voice id if the returned intent lacks the extra.
        if (requestCode == SET_TTS && resultCode == RESULT_OK) {
            if (intent != null) {
                ttsPronouncePersonId = intent.getIntExtra("ttsPronouncePersonId", ttsPronouncePersonId);
            }
        } else if (requestCode == SET_DEVICE_INFO && resultCode == RESULT_OK) {
            // Marks the cover as updated so the next back exit returns 1001, then re-fetches only
            // the info; battery and storage are not requested again.
            isUpdateCover = true;
            List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
            if (!TextUtils.isEmpty(dAppkey)) {
                deviceUniqueInfo.setdAppkey(dAppkey);
            }
            if (!TextUtils.isEmpty(udid)) {
                deviceUniqueInfo.setUdid(udid);
            }
            deviceUniqueInfos.add(deviceUniqueInfo);
            getDeviceInfo(deviceUniqueInfos);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onGlobalLayout() {
    }

    // Looks up a drawable id by field name, falling back to the battery-off icon.
    private int getResourceByReflect(String imageName) {
        Class drawable = R.drawable.class;
        Field field = null;
        int r_id = R.drawable.icon_battery_off;
        try {
            field = drawable.getField(imageName);
            // The field is static, so the argument to getInt is ignored; any lookup or access
            // failure leaves the icon_battery_off default in place.
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
        }
        return r_id;
    }

    private void getPronList(String uid) {
        // No progress dialog appears for this request; the reply either opens the voice screen or
        // shows a toast.
        HttpUtils.getPronList(uid, this, GET_PRON_LIST, okCallBack);
    }
}
