/*
 * Logs the user in by phone and password, or goes straight to HomeActivity when a stored
 * refresh-token expiry is still in the future and an access token exists. A login tap checks the
 * input and sends a LOGIN request. On success the shared callback stores the tokens, account id,
 * phone and expiry, starts the push client, then chains a GETUSERINFO request. That reply caches
 * the first user record and registers its chat account, and HomeActivity opens whether or not the
 * record arrived. Both request tags are cancelled in onDestroy.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.application.KarApplication;
import ai.bell.ubao.model.ResponseBean;
import ai.bell.ubao.model.UserInfoBean;
import ai.bell.ubao.util.EasemobHelper;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.UserInfoUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 登录：手机号 + 密码
 */
public class LoginActivity extends BaseActivity {

    /**
     * Tags tell the shared callback which request a reply belongs to.
     */
    private final String LOGIN = "login";
    private final String GETUSERINFO = "get_user_info";

    private EditText edit_account;
    private EditText edit_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
        // 刷新token未过期且有access token时直接进入首页
        if (System.currentTimeMillis() <= preferences.getLong("flushToken_timestamp", 0)
                && !TextUtils.isEmpty(SharedPreferencesHelper.getAccessToken(this))) {
            // startHome finishes this activity, and the return skips inflating the form.
            startHome();
            return;
        }

        View contentView = getLayoutInflater().inflate(R.layout.activity_login, null);
        RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        setTitle(getString(R.string.login));
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_password = (EditText) findViewById(R.id.edit_password);
        // The last saved phone number is prefilled only when the caller passes show_user_name.
        if (getIntent().getBooleanExtra("show_user_name", false)) {
            edit_account.setText(preferences.getString("phone_num", ""));
        }
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.text_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The phone is trimmed, but the password is sent exactly as typed, spaces
                // included.
                String phone = edit_account.getText().toString().trim();
                String password = edit_password.getText().toString();
                // The checks run in order, so only the first empty field is reported.
                if (TextUtils.isEmpty(phone)) {
                    Toaster.showShortToast(this, R.string.phone_num_empty);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toaster.showShortToast(this, R.string.password_empty);
                    return;
                }
                hideKeyboard();
                HttpUtils.login(phone, password, this, LOGIN, okCallBack);
                break;
            case R.id.text_forget_password:
                Intent reset_intent = new Intent(this, ResetPasswordActivity.class);
                // Passes type 0 and the current phone text, which may be empty, to the reset
                // screen.
                reset_intent.putExtra("type", 0);
                reset_intent.putExtra("phone_num", edit_account.getText().toString().trim());
                startActivity(reset_intent);
                rightToLeft();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(LOGIN);
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
    }

    private void startHome() {
        startActivity(new Intent(this, HomeActivity.class));
        rightToLeft();
        finish();
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Any transport failure, for either request, shows the same toast and leaves the user
            // here; HomeActivity opens only from a parsed GETUSERINFO reply.
            Toaster.showShortToast(LoginActivity.this, R.string.network_anomalies);
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(LOGIN)) {
                ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                // Success is returnCode "0000". Any other code shows the server's message, and an
                // unparsable body shows the network error text.
                if (bean != null && "0000".equals(bean.getReturnCode())) {
                    // The phone is read again from the field when the reply arrives, so whatever
                    // the field holds then is what gets saved.
                    String phone = edit_account.getText().toString().trim();
                    SharedPreferencesHelper.setAccessToken(LoginActivity.this, bean.getResult().getAccessToken());
                    SharedPreferencesHelper.setAccountId(LoginActivity.this, bean.getResult().getAccountId());
                    SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared").saveStringValue("account", phone);
                    // commit() writes synchronously, so the refresh token, its expiry and the
                    // phone are stored before the push client starts and the next request is sent.
                    getSharedPreferences("karrobot_shared", MODE_PRIVATE).edit()
                            .putString("flushToken", bean.getResult().getFlushToken())
                            .putLong("flushToken_timestamp", bean.getResult().getFlushTokenExpire())
                            .putString("phone_num", phone)
                            .commit();
                    KarApplication.getInstance().initPushClient();
                    // The same callback receives this reply, and its GETUSERINFO branch finishes
                    // the login flow.
                    HttpUtils.getUserInfo(LoginActivity.this, GETUSERINFO, okCallBack);
                } else {
                    Toaster.showShortToast(LoginActivity.this, bean == null ? getString(R.string.network_anomalies) : bean.getMessage());
                }
            } else if (tag.toString().equals(GETUSERINFO)) {
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                // Only the first user record is used. An empty or missing list skips caching and
                // chat registration, but HomeActivity still opens.
                if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                    UserInfoUtils.setUserInfo(LoginActivity.this, userInfoBean.getUserInfo().get(0));
                    EasemobHelper.getInstance().registEasemobAccount(LoginActivity.this, userInfoBean.getUserInfo().get(0).getKarAccount());
                }
                startHome();
            }
        }
    };

    @Override
    protected void receivedMsg(String msg) {

    }
}
