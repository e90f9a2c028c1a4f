/*
 * Shows and edits the user's profile: avatar, nickname, gender and birthday. The screen starts
 * from the user info cached by UserInfoUtils. Each edit sends one request, either a single-field
 * update or an avatar upload after the picked image is copied to a cache file, and shows the
 * saving dialog. On a success reply okCallBack chains a user-info fetch, then stores the first
 * returned entry and redraws the views. The dialog is dismissed on any error, on a failed save
 * reply, or when the fetch answers.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.model.UserInfo;
import ai.bell.ubao.model.UserInfoBean;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.PopupWindowUtils;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.UserInfoUtils;
import ai.bell.ubao.view.CircleImageView;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 个人资料：头像、昵称、性别、生日
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Request tags that okCallBack uses to tell replies apart and onDestroy uses to cancel them.
     */
    private final String UPDATEUSERINFO = "update_user_info";
    private final String UPDATEUSERAVATAR = "update_user_avatar";
    private final String GETUSERINFO = "get_user_info";

    /**
     * Request code matched in onActivityResult for the gallery pick.
     */
    private final int PHOTO_REQUEST_GALLERY = 0;// 从相册中选择

    private CircleImageView img_user_avatar;
    private TextView tv_nickname, tv_gender, tv_birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_user_info, null);
        RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.user_info));
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);

        img_user_avatar = (CircleImageView) findViewById(R.id.img_user_avatar);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);

        // Initial values come from the cached info; nothing is fetched until an edit succeeds.
        updateView(UserInfoUtils.getUserInfo(this));
    }

    private void updateView(UserInfo userInfo) {
        // With no cached info the views keep their layout defaults.
        if (userInfo == null) {
            return;
        }
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(userInfo.getAvatarURL(), img_user_avatar, R.drawable.icon_avatar1);
        tv_nickname.setText(userInfo.getNickName());
        tv_gender.setText(userInfo.getGender());
        tv_birthday.setText(userInfo.getBirthday());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.rl_avatar:
                // Picks an image from the media store; the chosen Uri arrives in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                break;
            case R.id.rl_nickname:
                showEditNicknameDialog();
                break;
            case R.id.rl_gender:
                // The value sent to the server is the localized label itself, not a code.
                final String[] genders = {getString(R.string.gender_male), getString(R.string.gender_female)};
                new AlertDialog.Builder(this).setTitle(R.string.user_gender)
                        .setItems(genders, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateUserInfo("gender", genders[which]);
                            }
                        }).show();
                break;
            case R.id.rl_birthday:
                // Defaults open the picker on 2000-01-01 when the shown birthday is not three
                // dash-separated parts; month is zero-based, as DatePickerDialog expects.
                int year = 2000, month = 0, day = 1;
                String[] birthStrings = tv_birthday.getText().toString().split("-");
                if (birthStrings.length == 3) {
                    year = Integer.parseInt(birthStrings[0]);
                    // The shown text uses months 1 to 12, so one is subtracted: "2015-03-07" opens
                    // on year 2015, month 2, day 7.
                    month = Integer.parseInt(birthStrings[1]) - 1;
                    day = Integer.parseInt(birthStrings[2]);
                }
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Converts back to a 1-based month and zero-pads: year 2015, monthOfYear 2
                        // and day 7 give "2015-03-07", the same form parsed above.
                        updateUserInfo("birthday", String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, year, month, day).show();
                break;
        }
    }

    private void showEditNicknameDialog() {
        final EditText editText = new EditText(this);
        editText.setText(tv_nickname.getText());
        new AlertDialog.Builder(this).setTitle(R.string.user_nickname).setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nickName = editText.getText().toString().trim();
                        // A name that is blank after trimming is refused with a toast and nothing
                        // is sent; the dialog still closes.
                        if (TextUtils.isEmpty(nickName)) {
                            Toaster.showShortToast(UserInfoActivity.this, R.string.nickname_empty);
                            return;
                        }
                        updateUserInfo("nickName", nickName);
                    }
                }).show();
    }

    private void updateUserInfo(String key, String value) {
        // Only the changed field is sent, keyed by the field name the caller passes, such as
        // gender, birthday or nickName.
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        // The saving dialog stays up until okCallBack dismisses it after the follow-up fetch or a
        // failure.
        PopupWindowUtils.getInstance().showDialog(getString(R.string.saving), this);
        HttpUtils.updateUserInfo(params, this, UPDATEUSERINFO, okCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for another request or one without a Uri is ignored.
        if (requestCode == PHOTO_REQUEST_GALLERY && data != null && data.getData() != null) {
            // 选中的图片先存到本地，再上传
            File file = new File(getCacheDir(), "avatar.jpg");
            // Every pick overwrites the same avatar.jpg in the app cache directory.
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int n;
                // Copies in 4096-byte chunks until read returns no more bytes.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toaster.showShortToast(this, R.string.save_failed);
                return;
            }
            PopupWindowUtils.getInstance().showDialog(getString(R.string.saving), this);
            // Uploads by file path; the reply goes through the same success path as a field
            // update.
            HttpUtils.uploadUserAvatar(file.getAbsolutePath(), this, UPDATEUSERAVATAR, okCallBack);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERINFO);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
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
            // Any failed request dismisses the saving dialog and shows the network message.
            PopupWindowUtils.getInstance().dismissDialog();
            Toaster.showShortToast(UserInfoActivity.this, R.string.network_anomalies);
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Field updates and avatar uploads share one reply path.
            if (tag.toString().equals(UPDATEUSERINFO) || tag.toString().equals(UPDATEUSERAVATAR)) {
                ResponseCommonBean bean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (bean != null && bean.getErrorCode() == 0) {
                    // 保存成功后取回最新的用户信息
                    HttpUtils.getUserInfo(UserInfoActivity.this, GETUSERINFO, okCallBack);
                } else {
                    // A failed or unparseable save dismisses the dialog; the toast shows the
                    // server message, or save_failed when the reply could not be parsed.
                    PopupWindowUtils.getInstance().dismissDialog();
                    Toaster.showShortToast(UserInfoActivity.this, bean == null ? getString(R.string.save_failed) : bean.getMessage());
                }
            } else if (tag.toString().equals(GETUSERINFO)) {
                PopupWindowUtils.getInstance().dismissDialog();
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                // Only the first entry of the returned list is used; it is cached through
                // UserInfoUtils before the views are redrawn. An empty or missing list leaves both
                // unchanged.
                if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                    UserInfoUtils.setUserInfo(UserInfoActivity.this, userInfoBean.getUserInfo().get(0));
                    updateView(userInfoBean.getUserInfo().get(0));
                }
            }
        }
    };

    @Override
    protected void receivedMsg(String msg) {

    }
}
