/*
 * Lists the users bound to a device, identified by the udid extra, and lets them be removed in a
 * two-state mode kept by the adapter. The right title button first enters remove mode. Pressed
 * again, it leaves the mode if nothing is selected; otherwise it sends the selected entries,
 * comma-joined, in one remove request. A successful removal leaves remove mode and reloads the
 * list. Both requests share okCallBack, which branches on the tag. setRemoveMode resets the
 * selection and switches the title and button text together.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.BindUserManageAdapter;
import ai.bell.ubao.model.BindUserInfo;
import ai.bell.ubao.model.BindUserInfoBean;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.PopupWindowUtils;
import ai.bell.ubao.util.Toaster;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 绑定用户管理：列出绑定设备的用户（管理员在前），可选中成员移除
 */
public class BindUserManageActivity extends BaseActivity {

    private final String GET_BIND_USER = "get_bind_user";
    private final String REMOVE_BIND_USER = "remove_bind_user";

    /**
     * udid identifies the device for both the list and the remove requests; it comes from the
     * launching intent.
     */
    private String udid;
    private String dAppkey;
    /**
     * The adapter is built over this list, so it is refilled in place with clear and addAll and
     * then followed by notifyDataSetChanged.
     */
    private List<BindUserInfo> bindUserInfoList = new ArrayList<>();
    private BindUserManageAdapter adapter;
    private TextView text_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_bind_user_manage, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        // Title-bar clicks go to clickListener, not to the activity's own onClick.
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setOnClickListener(clickListener);
        findViewById(R.id.img_right).setVisibility(View.GONE);
        text_right = (TextView) findViewById(R.id.text_right);
        text_right.setText(R.string.bind_manager_remove);
        setTitle(getString(R.string.bind_manager_title));

        udid = getIntent().getStringExtra("udid");
        dAppkey = getIntent().getStringExtra("dAppkey");

        adapter = new BindUserManageAdapter(this, bindUserInfoList);
        ((ListView) findViewById(R.id.lv_bind_user)).setAdapter(adapter);
        getBindUserList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(GET_BIND_USER);
        OkHttpUtils.getInstance().cancelTag(REMOVE_BIND_USER);
    }

    @Override
    protected void receivedMsg(String message) {
    }

    private void getBindUserList() {
        HttpUtils.getBindUserList(udid, this, GET_BIND_USER, okCallBack);
    }

    /**
     * 移除模式下标题显示选中的人数
     */
    public void setRemoveTitle(int count) {
        // Does nothing outside remove mode, so a call then cannot overwrite the normal title.
        if (adapter.isRemove()) {
            setTitle(getString(R.string.bind_manager_selected, count));
        }
    }

    private void setRemoveMode(boolean remove) {
        adapter.setRemove(remove);
        // Entering or leaving the mode always empties the selection, so a new removal never
        // carries old picks; the count title starts at 0.
        adapter.clearRemove_list();
        adapter.notifyDataSetChanged();
        if (remove) {
            text_right.setText(R.string.bind_manager_remove_sure);
            setRemoveTitle(0);
        } else {
            text_right.setText(R.string.bind_manager_remove);
            setTitle(getString(R.string.bind_manager_title));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            leftToRight();
            // Back is handled here by finishing with the slide transition; super is not called for
            // this key.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.rl_right:
                    if (!adapter.isRemove()) {
                        setRemoveMode(true);
                    } else if (adapter.getRemove_list().isEmpty()) {
                        setRemoveMode(false);
                    } else {
                        PopupWindowUtils.getInstance().showDialog(getString(R.string.changeing), BindUserManageActivity.this);
                        // All selected entries go in one request, joined with commas through their
                        // string forms; two entries u1 and u2 are sent as "u1,u2".
                        HttpUtils.removeBindUser(udid, TextUtils.join(",", adapter.getRemove_list()),
                                BindUserManageActivity.this, REMOVE_BIND_USER, okCallBack);
                    }
                    break;
            }
        }
    };

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Only the remove request shows a dialog, but any failure dismisses it; no toast is
            // shown for a failed network call.
            PopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(GET_BIND_USER)) {
                BindUserInfoBean bindUserInfoBean = JsonParseUtil.json2Object(response.toString(), BindUserInfoBean.class);
                if (bindUserInfoBean != null && bindUserInfoBean.getErrorCode() == 0 && bindUserInfoBean.getResult() != null) {
                    // The list is replaced only on a successful reply with a non-null result; on
                    // any error the previous list stays on screen.
                    bindUserInfoList.clear();
                    bindUserInfoList.addAll(bindUserInfoBean.getResult());
                    adapter.notifyDataSetChanged();
                } else if (bindUserInfoBean != null) {
                    Toaster.showShortToast(BindUserManageActivity.this, bindUserInfoBean.getMessage());
                } else {
                    Toaster.showShortToast(BindUserManageActivity.this, getString(R.string.bind_manager_get_fail));
                }
            } else if (tag.toString().equals(REMOVE_BIND_USER)) {
                PopupWindowUtils.getInstance().dismissDialog();
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    setRemoveMode(false);
                    // The list is fetched again from the server instead of removing rows locally.
                    getBindUserList();
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(BindUserManageActivity.this, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(BindUserManageActivity.this, getString(R.string.bind_manager_remove_fail));
                }
            }
        }
    };
}
