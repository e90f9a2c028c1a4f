/*
 * Invites one typed account to the group named by the "groupId" extra. The invite button trims the
 * input and either warns about an empty value or calls invite. invite makes the Hyphenate calls on
 * a background thread and posts the outcome back to the UI thread.
 */
package ai.bell.ubao.ui.chat;

import ai.bell.ubao.R;
import ai.bell.ubao.ui.BaseActivity;
import ai.bell.ubao.util.Toaster;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 按账号邀请成员加入群组
 */
public class InviteActivity extends BaseActivity {

    /**
     * Read once from the intent in onCreate and used by every invite; null when the extra is
     * missing.
     */
    private String groupId;
    private EditText edit_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_invite, null);
        RelativeLayout rl_body = (RelativeLayout) findViewById(R.id.rl_body);
        rl_body.addView(rootView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTitle(getString(R.string.invite_member));
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_invite).setOnClickListener(this);
        edit_account = (EditText) findViewById(R.id.edit_account);
        groupId = getIntent().getStringExtra("groupId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            case R.id.btn_invite:
                // Trimmed, so input of only spaces counts as empty and is rejected below.
                String account = edit_account.getText().toString().trim();
                if (account.equals("")) {
                    Toaster.showShortToast(this, "账号不能为空");
                } else {
                    invite(account);
                }
                break;
        }
    }

    private void invite(final String account) {
        // The group manager calls here are synchronous and throw HyphenateException, so they run
        // on a new thread rather than the UI thread; each accepted click starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetched from the server first because the group name goes into the
                    // invitation text.
                    EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    EMClient.getInstance().groupManager().inviteUser(groupId, new String[]{account},
                            EMClient.getInstance().getCurrentUser() + "快加入吧" + group.getGroupName());
                    // Toasts and finish must run on the UI thread, so both outcomes are posted
                    // back with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.showShortToast(InviteActivity.this, "邀请已发送");
                            // The screen closes only on success; after a failure the user stays
                            // and can retry.
                            finish();
                            leftToRight();
                        }
                    });
                } catch (HyphenateException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.showShortToast(InviteActivity.this, "邀请失败");
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
