/*
 * Shows a phone-number password reset form over a looping background video, and reuses the same
 * form for changing the password when the intent's "type" extra is 1. The user types an account,
 * picks a zone code (86 by default, or 886) from a drop-down list, requests a verification code
 * and then submits. Requesting a code chains two requests: checkAccount goes out first, and only
 * when its reply carries return code "0206" does the shared okCallBack start the countdown and
 * call getVeriCode. Submitting calls resetPassword, and okCallBack routes every reply by its tag
 * string. Text watchers keep the submit button enabled only while all three fields are long
 * enough, and onDestroy cancels all three tags and releases the video player.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.ZoneDescriptionAdapter;
import ai.bell.ubao.model.BaseResponseBean;
import ai.bell.ubao.model.ResponseBean;
import ai.bell.ubao.model.ZoneDescriptionModel;
import ai.bell.ubao.util.EasemobHelper;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.PopupWindowUtils;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.Utils;
import ai.bell.ubao.view.TimeButton;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重置密码界面（包含修改密码重用）
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Each of these three tags both labels an outgoing request and routes its reply inside
     * okCallBack; onDestroy cancels pending requests by the same strings.
     */
    private final String RESETPASSWORD = "reset_password";
    private final String CHECKACCOUNT = "check_account";
    private final String CODESENDED = "code_sended";
    private FrameLayout father;
    private LinearLayout btn_back;
    private EditText edit_account;
    private EditText edit_code;
    private EditText edit_password;
    private Button btn_reset_passwd;
    private ImageView btn_show_passwd;
    private TimeButton btn_get_code;
    private RelativeLayout ll_select_area;
    private RelativeLayout rl_zone_description;
    private TextView tv_zone_description_num;
    private ListView list;
    private ImageView btn_down;
    private SurfaceHolder surfaceHolder;
    private static final String TAG = "ResetPasswordActivity";
    private ImageView btn_delete;
    /**
     * 0 means reset and 1 means change; any other value leaves the title and the submit button
     * text as the layout sets them.
     */
    private int type = 0;
    /**
     * Mirrors whether the zone list is open; it is flipped in onClick and cleared by setArea and
     * by taps outside the list.
     */
    private boolean zone_description_show = false;
    /**
     * Zone code sent with both the code request and the reset request; while it is "86", the
     * account must pass Utils.checkPhoneNum before a code can be requested.
     */
    private String zone_description = "86";
    /**
     * Filled by initZoneDescription; list positions here are the positions that setArea takes.
     */
    private List<ZoneDescriptionModel> zoneDescriptionModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The form is inflated into the base layout's rl_body container, so later findViewById
        // calls reach views from both layouts.
        View contentView = getLayoutInflater().inflate(R.layout.activity_reset_passwd, null);
        RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        // Read before initView, which picks button text and account handling from it.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitle(getString(R.string.reset_passwd));
        } else if (type == 1) {
            setTitle(getString(R.string.change_password));
        }

        findViewById(R.id.rl_right).setVisibility(View.GONE);
        // Every new screen starts with zone 86 and the zone list closed.
        zone_description = "86";
        zone_description_show = false;

        // This only registers the surface callback; playback actually starts in surfaceChanged
        // once the surface exists.
        playSplashVideo();
        initZoneDescription();
        initView();
    }

    private void playSplashVideo() {
        SurfaceView surface = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(this);
        // The video is decoded into a fixed 320x220 buffer and the SurfaceView scales it to its
        // own size.
        surfaceHolder.setFixedSize(320, 220);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Shared by surfaceChanged and closePlayer; null whenever no player is held.
     */
    MediaPlayer player;

    /**
     * Left empty because a surfaceChanged call always follows creation and starts playback there.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    /**
     * A new player is built each time the surface changes, once the previous one is released, and
     * it plays the looping background asset on the shared holder.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        closePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDisplay(surfaceHolder);
        player.setLooping(true);
        try {
            // The asset is opened as a descriptor with a start offset and length because it is
            // stored inside the application package rather than as a standalone file.
            AssetFileDescriptor fileDescriptor = getAssets().openFd("vio_login_960.mp4");
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength()); // 设置数据
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.start();
    }

    /**
     * Left empty; the player is released only by the next surfaceChanged or by onDestroy.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(RESETPASSWORD);
        OkHttpUtils.getInstance().cancelTag(CHECKACCOUNT);
        OkHttpUtils.getInstance().cancelTag(CODESENDED);
        btn_get_code.onDestroy();
        closePlayer();
    }

    /**
     * Adds two entries, 86 at position 0 and 886 at position 1.
     */
    private void initZoneDescription() {
        ZoneDescriptionModel zoneDescriptionModel;
        zoneDescriptionModel = new ZoneDescriptionModel();
        zoneDescriptionModel.setCode("86");
        zoneDescriptionModel.setName("中国大陆");
        zoneDescriptionModelList.add(zoneDescriptionModel);

        zoneDescriptionModel = new ZoneDescriptionModel();
        zoneDescriptionModel.setCode("886");
        zoneDescriptionModel.setName("中国台湾");
        zoneDescriptionModelList.add(zoneDescriptionModel);

    }

    private void initView() {
        father = (FrameLayout) findViewById(R.id.father);
        father.setOnClickListener(this);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        edit_account = (EditText) findViewById(R.id.edit_account);
        tv_zone_description_num = (TextView) findViewById(R.id.tv_zone_description_num);
        rl_zone_description = (RelativeLayout) findViewById(R.id.rl_zone_description);
        list = (ListView) findViewById(R.id.list);
        // The list and its overlay start hidden; showZoneDescription shows and hides both
        // together.
        list.setVisibility(View.GONE);
        ll_select_area = (RelativeLayout) findViewById(R.id.ll_select_area);
        ll_select_area.setOnClickListener(this);
        ll_select_area.setVisibility(View.GONE);

        btn_down = (ImageView) findViewById(R.id.btn_down);
        rl_zone_description.setOnClickListener(this);
        rl_zone_description.setVisibility(View.VISIBLE);
        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_show_passwd = (ImageView) findViewById(R.id.btn_show_passwd);
        btn_show_passwd.setOnClickListener(this);
        //获取验证码
        btn_get_code = (TimeButton) findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);

        btn_reset_passwd = (Button) findViewById(R.id.btn_reset_passwd);
        if (type == 0) {
            btn_reset_passwd.setText(R.string.reset);
        } else if (type == 1) {
            btn_reset_passwd.setText(R.string.change);
        }
        btn_reset_passwd.setOnClickListener(this);
        // Stays disabled until checkInputState finds all three fields long enough.
        btn_reset_passwd.setEnabled(false);

        // Change mode locks the account to the saved "phone_num" and allows a code request at
        // once; reset mode starts empty, unless the intent passes a number, and only then enables
        // the code button.
        if (type == 1) {
            SharedPreferences preferences = this.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
            String phone_num = "";
            // Either branch leaves phone_num holding the stored number or an empty string.
            if (preferences.getString("phone_num", "") == null) {
                phone_num = "";
            } else {
                phone_num = preferences.getString("phone_num", "");
            }
            edit_account.setText(phone_num);
            edit_account.setEnabled(false);
            btn_get_code.setEnabled(true);
        } else {
            edit_account.setText("");
            edit_account.setEnabled(true);
            btn_get_code.setEnabled(false);

            String phone_num = getIntent().getStringExtra("phone_num");
            if (!TextUtils.isEmpty(phone_num)) {
                edit_account.setText(phone_num);
                btn_delete.setVisibility(View.VISIBLE);
                btn_get_code.setEnabled(true);
            }
        }

        // The watchers are attached after the prefill above, so the prefilled text does not run
        // them; that is why the delete icon and code button state were set by hand.
        edit_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
                if (s.length() > 0) {
                    btn_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_delete.setVisibility(View.GONE);
                }
                // Seven characters is the same minimum that checkInputState requires for the
                // account.
                if (s.length() >= 7) {
                    btn_get_code.setEnabled(true);
                } else {
                    btn_get_code.setEnabled(false);
                }
            }
        });

        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
                if (s.length() > 0) {
                    btn_show_passwd.setVisibility(View.VISIBLE);
                } else {
                    btn_show_passwd.setVisibility(View.GONE);
                }
            }
        });

        // Any insertion that contains a non-ASCII character is dropped whole by returning an empty
        // string; pasting "ab中" inserts nothing, and the cursor is put back at the insertion
        // point.
        edit_password.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (isCN(source.toString())) {
                            edit_password.setSelection(dstart);
                            return "";
                        }
                        return source;
                    }
                }
        });

        edit_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
            }
        });
    }

    /**
     * Returns true when the UTF-8 byte count differs from the character count, which happens for
     * any character above U+007F: "a1" gives 2 bytes for 2 chars (false), while "é" gives 2 bytes
     * for 1 char (true). The catch path returns false.
     */
    private boolean isCN(String charStr) {
        boolean flag = false;
        try {
            byte[] bytes = charStr.getBytes("UTF-8");
            if (bytes.length != charStr.length()) {
                flag = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return flag;

    }

    //更新按钮是否可点击点击状态
    private void checkInputState() {
        // Thresholds are account at least 7, password at least 6 and code at least 4 characters;
        // for example "1380013", "abc123" and "1234" enable the button, while a 3-digit code keeps
        // it disabled.
        boolean clickAble = true;
        if (TextUtils.isEmpty(edit_account.getText().toString()) || edit_account.getText().length() < 7) {
            clickAble = false;
        }
        if (TextUtils.isEmpty(edit_password.getText().toString()) || edit_password.getText().length() < 6) {
            clickAble = false;
        }
        if (TextUtils.isEmpty(edit_code.getText().toString()) || edit_code.getText().length() < 4) {
            clickAble = false;
        }
        if (clickAble) {
            btn_reset_passwd.setEnabled(true);
        } else {
            btn_reset_passwd.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the background or on the overlay behind the list close the zone list.
            case R.id.father:
            case R.id.ll_select_area:
                hideKeyboard();
                showZoneDescription(false);
                zone_description_show = false;
                break;
            case R.id.rl_zone_description:
                hideKeyboard();
                if (zone_description_show) {
                    showZoneDescription(false);
                } else {
                    showZoneDescription(true);
                }
                // The flag is flipped after the view changes, so it always matches the list's
                // visibility.
                zone_description_show = !zone_description_show;
                break;
            case R.id.btn_delete:
                edit_account.setText("");
                break;
            case R.id.btn_back:
                onBackPressed();
                leftToRight();
                break;
            case R.id.btn_show_passwd://显示或隐藏密码
                // The shown state is detected by comparing against the shared HideReturns
                // instance; the selection is then moved to the end so the cursor stays after the
                // last character once the transformation changes.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    btn_show_passwd.setSelected(false);
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                } else {
                    btn_show_passwd.setSelected(true);
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                }
                break;
            case R.id.btn_get_code:
                if (TextUtils.isEmpty(edit_account.getText().toString())) {
                    Toaster.showShortToast(this, R.string.phone_num_empty);
                    return;
                }
                String account = edit_account.getText().toString().trim();
                // Zone 86 needs a number that passes Utils.checkPhoneNum; other zones are rejected
                // only when the account is shorter than 7 characters and also fails that check.
                if (zone_description.equals("86")) {
                    if (!Utils.checkPhoneNum(account)) {
                        Toaster.showShortToast(this, R.string.phone_num_wrong);
                        return;
                    }
                } else {
                    if (account.length() < 7 && !Utils.checkPhoneNum(account)) {
                        Toaster.showShortToast(this, R.string.phone_num_wrong);
                        return;
                    }
                }
                // Disabled while the account check is in flight; okCallBack re-enables it on a
                // CHECKACCOUNT reply, on an empty reply or on an error.
                btn_get_code.setEnabled(false);
                checkAccount(account);
                break;
            case R.id.btn_reset_passwd:
                String veriCode = edit_code.getText().toString().trim();
                String resetAccount = edit_account.getText().toString().trim();
                String password = edit_password.getText().toString();

                // The account is stored under "account" before the password check below, so it is
                // saved even when the password is then rejected.
                SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared").saveStringValue("account", resetAccount);
                Log.e("tyz123456", " resetPass set account = " + resetAccount);

                Utils.hideInput(this);

                // Rejects leading or trailing whitespace and all-blank input: " abc123" is 7
                // characters but trims to 6, so it fails, while an inner space as in "ab c123"
                // passes.
                if (password.length() != password.trim().length() || password.trim().length() == 0) {
                    Toaster.showShortToast(this, "密码中不可出现空格，请重新填写");
                    return;
                }

                if (type == 0) {
                    // The loading dialog stays up until showResult, showMessage or the error path
                    // dismisses it.
                    PopupWindowUtils.getInstance().showDialog(getString(R.string.reseting), this);
                } else if (type == 1) {
                    PopupWindowUtils.getInstance().showDialog(getString(R.string.changeing), this);
                }
                resetPassword(resetAccount, veriCode, password);
                break;
        }
    }

    /**
     * Takes a position in zoneDescriptionModelList, so 0 shows "+86" and 1 shows "+886", and then
     * closes the list.
     */
    public void setArea(int position) {
        zone_description = zoneDescriptionModelList.get(position).getCode();
        tv_zone_description_num.setText("+" + zone_description);
        showZoneDescription(false);
        zone_description_show = false;
    }

    private void showZoneDescription(boolean show) {
        if (show) {
            btn_down.setImageResource(R.drawable.pfeil_up);
            rl_zone_description.setBackgroundColor(Color.TRANSPARENT);
            list.setVisibility(View.VISIBLE);
            ll_select_area.setVisibility(View.VISIBLE);
            // A new adapter over the same list is built each time the list opens.
            list.setAdapter(new ZoneDescriptionAdapter(this, zoneDescriptionModelList));
        } else {
            btn_down.setImageResource(R.drawable.pfeil);
            rl_zone_description.setBackgroundColor(Color.TRANSPARENT);
            list.setVisibility(View.GONE);
            ll_select_area.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void receivedMsg(String msg) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * A single callback serves all three requests and tells them apart by tag; an empty reply
     * re-enables the code button only for the account check, and always dismisses the dialog.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onResponse(Object o, Object tag) {
            Log.i("TAG", "onResponse:TAG" + tag.toString() + "-----response:" + o);
            if (o != null) {
                if (tag.toString().equals(RESETPASSWORD)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    // Only return code "uc_0000" counts as success for a reset; any other reply
                    // goes to showMessage.
                    if (responseBean != null && responseBean.getReturnCode().equals("uc_0000")) {
                        if (type == 0) {
                            showResult(getString(R.string.reset_passwd_succ), true);
                        } else if (type == 1) {
                            showResult(getString(R.string.change_passwd_succ), true);
                        }
                    } else {
                        showMessage(responseBean);
                    }
                } else if (tag.toString().equals(CHECKACCOUNT)) {
                    btn_get_code.setEnabled(true);
                    ResponseBean responseBean = JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    // Only return code "0206" starts the countdown and sends the code request, and
                    // the account is read from the field again at that moment; any other reply is
                    // shown as a toast.
                    if (responseBean != null && responseBean.getReturnCode().equals("0206")) {
                        btn_get_code.startCountdown();
                        getVeriCode(edit_account.getText().toString().trim());
                    } else {
                        showMessage(responseBean);
                    }
                } else if (tag.toString().equals(CODESENDED)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    // The code-request reply is always shown as a toast, whether it reports
                    // success or failure.
                    showMessage(responseBean);
                }
            } else {
                if (tag.toString().equals(CHECKACCOUNT)) {
                    btn_get_code.setEnabled(true);
                }
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response o, Exception e, Object tag) {
            // Failed requests restore the code button for the account check and close any loading
            // dialog.
            if (tag.toString().equals(CHECKACCOUNT)) {
                btn_get_code.setEnabled(true);
            }
            PopupWindowUtils.getInstance().dismissDialog();
        }
    };

    private void resetPassword(String phone_num, String code, String password) {
        // zone_description is read at call time, so the zone chosen last is the one sent.
        HttpUtils.resetPasswordNew(104, zone_description, phone_num, code, password, this, RESETPASSWORD, okCallBack);
    }

    private void getVeriCode(String phone_num) {
        HttpUtils.getVeriCodeNew(104, zone_description, phone_num, this, CODESENDED, okCallBack);
    }

    private void checkAccount(String userName) {
        // Unlike the two requests above, the account check sends the account without the zone
        // code.
        HttpUtils.checkAccount(userName, this, CHECKACCOUNT, okCallBack);
    }

    /**
     * The runnable runs when the result popup finishes; with skip true it logs out of the
     * messaging helper, sets result 1001 and closes the screen. Every caller here passes true.
     */
    private void showResult(String showText, final boolean skip) {
        PopupWindowUtils.getInstance().showResult(showText, new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    //注销环信
                    EasemobHelper.getInstance().logout(ResetPasswordActivity.this, true);
                    setResult(1001);
                    ResetPasswordActivity.this.finish();
                    leftToRight();
                }
            }
        });
    }

    /**
     * Dismisses the loading dialog, then toasts the server's message, or "请求失败" when parsing gave
     * null; the argument is cast to BaseResponseBean.
     */
    private void showMessage(Object msg) {
        PopupWindowUtils.getInstance().dismissDialog();
        BaseResponseBean bean = (BaseResponseBean) msg;
        if (bean == null) {
            Toaster.showShortToast(ResetPasswordActivity.this, "请求失败");
        } else {
            Toaster.showShortToast(ResetPasswordActivity.this, bean.getMessage());
        }
    }

    /**
     * Exceptions are swallowed so that surfaceChanged and onDestroy carry on; because the field is
     * set to null afterwards, repeated calls do nothing.
     */
    private void closePlayer() {
        try {
            // A playing player is stopped first; any player is released.
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {

        }
    }
}
