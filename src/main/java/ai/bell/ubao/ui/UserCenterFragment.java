/*
 * Shows the signed-in user's profile and offers links to account screens and logout. On each
 * resume, cached user info that has an account value is shown; without it, user info is requested
 * from the server, and a good response is cached and shown. Logout runs from the confirmation
 * popup or when the password-reset screen returns result 1001. It clears tokens, the cached user
 * and the udid, signs out of the chat client, opens login and finishes the host activity.
 * mActivity, set in onAttach, provides the context for all of this.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.UserInfo;
import ai.bell.ubao.model.UserInfoBean;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.UserInfoUtils;
import ai.bell.ubao.util.Utils;
import ai.bell.ubao.view.CircleImageView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UserCenterFragment extends BaseFragment {
    private static final String TAG = "UserCenterFragment";
    private ImageView img_left, img_right;
    private TextView text_title;
    private CircleImageView img_user_avatar;
    private TextView text_user_nickname;
    private TextView text_user_phonenum;
    private RelativeLayout rl_change_password;
    private RelativeLayout rl_about_me;
    private Button btn_log_out;
    private ImageView iv_sex, iv_constellation;
    private TextView tv_birthday_value, tv_sex, tv_constellation, tv_birthday;

    /**
     * Tag for the user-info request; onResponse matches it and onDestroy cancels by it.
     */
    private final String GETUSERINFO = "get_user_info";

    /**
     * Host activity set in onAttach; preference reads, navigation and toasts all go through it, so
     * they need the fragment to be attached.
     */
    protected Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        initLayout(view);
        return view;
    }

    /**
     * Binds the views and makes this fragment the click listener for the rows, the log-out button
     * and the right header icon. The right icon gets a listener but is hidden, so it can only be
     * tapped if it is shown again.
     */
    private void initLayout(View view) {
        img_left = (ImageView) view.findViewById(R.id.img_left);
        img_left.setVisibility(View.GONE);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText(getString(R.string.user_center));

        img_right = (ImageView) view.findViewById(R.id.img_right);
        img_right.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail));
        img_right.setOnClickListener(this);
        img_right.setVisibility(View.GONE);

        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        iv_constellation = (ImageView) view.findViewById(R.id.iv_constellation);
        tv_birthday_value = (TextView) view.findViewById(R.id.tv_birthday_value);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
        tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
        img_user_avatar = (CircleImageView) view.findViewById(R.id.img_user_avatar);
        img_user_avatar.setBorderWidth(2);
        // Draws a 2-pixel grey border around the round avatar.
        img_user_avatar.setBorderColor(Color.parseColor("#696969"));
        text_user_nickname = (TextView) view.findViewById(R.id.text_user_nickname);
        text_user_phonenum = (TextView) view.findViewById(R.id.text_user_phonenum);
        rl_change_password = (RelativeLayout) view.findViewById(R.id.rl_change_password);
        rl_change_password.setOnClickListener(this);
        view.findViewById(R.id.rl_bind_email).setOnClickListener(this);
        btn_log_out = (Button) view.findViewById(R.id.btn_log_out);
        btn_log_out.setOnClickListener(this);
        rl_about_me = (RelativeLayout) view.findViewById(R.id.rl_about_me);
        rl_about_me.setOnClickListener(this);
        view.findViewById(R.id.rl_user_info).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached info is used only when it exists and getKarAccount is non-null; otherwise a
        // server request is made on every resume.
        UserInfo userInfo = UserInfoUtils.getUserInfo(mActivity);
        if (userInfo != null && userInfo.getKarAccount() != null) {
            updateView(UserInfoUtils.getUserInfo(mActivity));
        } else {
            getUserInfo();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending user-info request, matched by its tag.
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the change-password row uses the fragment's startActivityForResult, with code 1000
        // and type 1, so its result returns to onActivityResult here; the other rows start screens
        // without a result.
        switch (v.getId()) {
            case R.id.rl_user_info:
                Intent intent = new Intent(mActivity, UserInfoActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_change_password:
                Intent change_password_intent = new Intent(mActivity, ResetPasswordActivity.class);
                change_password_intent.putExtra("type", 1);
                startActivityForResult(change_password_intent, 1000);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_bind_email:
                Intent bind_email_intent = new Intent(mActivity, BindEmailActivity.class);
                startActivity(bind_email_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_about_me:
                Intent about_intent = new Intent(mActivity, AboutActivity.class);
                mActivity.startActivity(about_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btn_log_out:
                showLogoutDialog();
                break;
            case R.id.img_right:
                Intent system_message_intent = new Intent(mActivity, SystemMessageActivity.class);
                startActivity(system_message_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }


    private void getUserInfo() {
        HttpUtils.getUserInfo(mActivity, GETUSERINFO, okCallBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1001 for request 1000 from the password-reset screen triggers logout; any other
        // code or result is ignored.
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                logout();
            }
        }
    }

    private void logout() {
        Log.d(TAG, "logout ");
        // Sets flushToken to empty and its timestamp to 0 in "karrobot_shared", each committed
        // separately. Then it stores a new empty UserInfo and an empty udid.
        SharedPreferences preferences = mActivity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        preferences.edit().putString("flushToken", "").commit();
        preferences.edit().putLong("flushToken_timestamp", 0).commit();
        UserInfoUtils.setUserInfo(mActivity, new UserInfo());
        SharedPreferencesUtils.setUserUdid(mActivity, "");
        // Signs out of the chat client with true as its only argument.
        EMClient.getInstance().logout(true);
        // Opens login with show_user_name set to true, and finishes the host activity so back does
        // not return to this screen.
        Intent logout_intent = new Intent(mActivity, LoginActivity.class);
        logout_intent.putExtra("show_user_name", true);
        startActivity(logout_intent);
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
            // Any request failure shows the same failure toast.
            Toaster.showShortToast(mActivity, "获取用户信息失败");
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(GETUSERINFO)) {
                // The response is parsed from JSON into UserInfoBean. A null bean, a missing list
                // or an empty list all count as failure, and only the first entry is cached and
                // shown.
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                if (userInfoBean == null || userInfoBean.getUserInfo() == null || userInfoBean.getUserInfo().size() <= 0) {
                    Toaster.showShortToast(mActivity, "获取用户信息失败");
                } else {
                    UserInfoUtils.setUserInfo(mActivity, userInfoBean.getUserInfo().get(0));
                    updateView(userInfoBean.getUserInfo().get(0));
                }
            }
        }
    };

    /**
     * Adds the account label and a full-width colon before the number: "12345" becomes "<account
     * label>：12345".
     */
    private String mixPhoneNum(String phoneNum) {
        return getString(R.string.account) + "：" + phoneNum;
    }

    private void updateView(UserInfo userInfo) {
        SharedPreferences preferences = mActivity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        // The nickname falls back to "KAR User". The phone comes from "phone_num" in preferences,
        // with "" as the default.
        text_user_nickname.setText(userInfo.getNickName() == null ? "KAR User" : userInfo.getNickName());
        text_user_phonenum.setText(preferences.getString("phone_num", "") == null ? "" : mixPhoneNum(preferences.getString("phone_num", "")));
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(userInfo.getAvatarURL(), img_user_avatar, R.drawable.icon_avatar1);

        // The gender icon and text change only for these two values; any other value leaves them
        // as they were.
        if ("男".equals(userInfo.getGender())) {
            iv_sex.setImageResource(R.drawable.icon_center_boy);
            tv_sex.setText("男生");
        } else if ("女".equals(userInfo.getGender())) {
            iv_sex.setImageResource(R.drawable.icon_center_girl);
            tv_sex.setText("女生");
        }
        // The birthday must split on "-" into exactly three parts. For parts x, 03, 08, the badge
        // shows "08" and the label "03.08". The month and day are parsed as integers to choose the
        // sign's icon and name, so they must be numeric or parseInt throws.
        if (userInfo.getBirthday() != null && !userInfo.getBirthday().equals("")) {
            String[] birthStrings = userInfo.getBirthday().split("-");
            if (birthStrings.length == 3) {
                tv_birthday_value.setText(birthStrings[2]);
                tv_birthday_value.setBackgroundResource(R.drawable.icon_center_date);
                tv_birthday.setText(birthStrings[1] + "." + birthStrings[2]);

                iv_constellation.setImageResource(Utils.getStar(Integer.parseInt(birthStrings[1]), Integer.parseInt(birthStrings[2])));
                String constellation = Utils.getStarName(Integer.parseInt(birthStrings[1]), Integer.parseInt(birthStrings[2]));
                // When isTWLanguage is true, the sign name is passed through s2t before display.
                if (SharedPreferencesUtils.isTWLanguage(mActivity)) {
                    constellation = com.unisound.unikar.karlibrary.util.Utils.s2t(constellation);
                }
                tv_constellation.setText(constellation);
            }
        }
    }

    /**
     * Builds a full-screen popup with a transparent background from the dialog_wifi_unable layout,
     * and replaces its title and button texts with the logout strings.
     */
    private void showLogoutDialog() {
        final PopupWindow dialog;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_wifi_unable, null);
        dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.logout_dialog_sure);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before the popup is dismissed.
                logout();
                dialog.dismiss();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.logout_dialog_title);
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(R.string.logout_dialog_cancel);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A touch on the root view that no child consumes dismisses the popup; returning true
        // consumes the touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialog.dismiss();
                return true;
            }
        });

        // Filling the parent in both directions lets the transparent area cover the screen, so
        // taps beside the content reach the root touch listener; focusable lets the popup take
        // input focus.
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        dialog.setBackgroundDrawable(dw);

        // Shown centered over the host activity's decor view.
        dialog.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

}
