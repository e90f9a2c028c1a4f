/*
 * Lets the user enter an email, checks it locally, and sends a bind request while a progress
 * dialog is shown. The reply arrives in okCallBack. On success, a result message replaces the
 * dialog, and its runnable dismisses the message and closes the screen. A server error, an
 * unparsable reply or a network failure dismisses the dialog and shows a toast. The request
 * carries a tag so that onDestroy can cancel it by that tag.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.PopupWindowUtils;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.Utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 绑定邮箱
 */
public class BindEmailActivity extends BaseActivity {

    private final String BINDEMAIL = "bind_email";

    private EditText edit_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_bind_email, null);
        RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.bind_email));
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);

        edit_email = (EditText) findViewById(R.id.edit_email);
        findViewById(R.id.btn_bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_bind:
                // The input is trimmed first, so surrounding spaces neither fail the format check
                // nor reach the server.
                String email = edit_email.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toaster.showShortToast(this, R.string.email_empty);
                    return;
                }
                if (!checkEmail(email)) {
                    Toaster.showShortToast(this, R.string.email_wrong);
                    return;
                }
                // The checks run in order, empty first and then format, and each failure returns
                // before the keyboard is hidden or anything is sent.
                Utils.hideInput(this);
                PopupWindowUtils.getInstance().showDialog(getString(R.string.binding), this);
                HttpUtils.bindEmail(email, this, BINDEMAIL, okCallBack);
                break;
        }
    }

    /**
     * 邮箱格式：name@domain.tld
     */
    private boolean checkEmail(String email) {
        return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(BINDEMAIL);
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
            // Any transport error dismisses the dialog; this screen sends only the one tagged
            // request.
            PopupWindowUtils.getInstance().dismissDialog();
            Toaster.showShortToast(BindEmailActivity.this, R.string.network_anomalies);
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(BINDEMAIL)) {
                ResponseCommonBean bean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (bean != null && bean.getErrorCode() == 0) {
                    // On success the dialog stays up until the result runnable runs, so dismissing
                    // and finishing happen together there.
                    PopupWindowUtils.getInstance().showResult(getString(R.string.bind_email_succ), new Runnable() {
                        @Override
                        public void run() {
                            PopupWindowUtils.getInstance().dismissDialog();
                            finish();
                            leftToRight();
                        }
                    });
                } else {
                    PopupWindowUtils.getInstance().dismissDialog();
                    // A null bean means the body could not be parsed; otherwise the server's own
                    // message is shown.
                    Toaster.showShortToast(BindEmailActivity.this, bean == null ? getString(R.string.network_anomalies) : bean.getMessage());
                }
            }
        }
    };

    @Override
    protected void receivedMsg(String msg) {

    }
}
