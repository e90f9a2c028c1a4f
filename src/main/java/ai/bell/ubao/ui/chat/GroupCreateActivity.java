/*
 * Lets the user name and create a chat group. Typing a name enables the create button and a clear
 * icon. Pressing create shows a progress dialog while a worker thread creates the group through
 * the Hyphenate SDK. The thread then reports the new group's id and name through
 * HttpUtils.createGroup. Back on the UI thread it posts a text message into the group, dismisses
 * the dialog, sets RESULT_OK and finishes. SDK failures dismiss the dialog and show a toast, and
 * HTTP errors reach the user as a toast through okCallBack.
 */
package ai.bell.ubao.ui.chat;

import ai.bell.ubao.R;
import ai.bell.ubao.ui.BaseActivity;
import ai.bell.ubao.util.Toaster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_group;
    private Button btn_create;
    private ImageView img_delete;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent drops the root's XML layout params, so mLayoutParams
        // supplies match_parent in both directions when the view is added.
        View rootView = getLayoutInflater().inflate(R.layout.activity_group_create, null);
        // rl_body is looked up before this screen's views are added, so it must already be in the
        // window by the time super.onCreate returns.
        RelativeLayout rl_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl_body.addView(rootView, mLayoutParams);

        setTitle(getString(R.string.create));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setText(getString(R.string.cancel));

        initView();
    }

    private void initView() {
        edit_group = (EditText) findViewById(R.id.edit_group);
        btn_create = (Button) findViewById(R.id.btn_create);
        // The button starts disabled, and only the text watcher below turns it on.
        btn_create.setEnabled(false);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
        img_delete.setEnabled(false);
        img_delete.setVisibility(View.INVISIBLE);

        edit_group.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only the length test decides the branch, since a CharSequence is compared
                // against a String. Typing "a" gives length 1 and enables both views. Deleting
                // back to nothing disables them. A name of only spaces still enables the button,
                // and onClick's trim check stops it.
                if (charSequence != null && !charSequence.equals("") && charSequence.length() > 0) {
                    img_delete.setEnabled(true);
                    img_delete.setVisibility(View.VISIBLE);
                    btn_create.setEnabled(true);
                } else {
                    img_delete.setEnabled(false);
                    img_delete.setVisibility(View.INVISIBLE);
                    btn_create.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(this);
        btn_create.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_delete:
                // Clearing the text also fires the watcher, which disables btn_create. The next
                // two lines repeat the icon part of that.
                edit_group.setText("");
                img_delete.setEnabled(false);
                img_delete.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_create:
                // The name is trimmed only for this check, so "  " is refused with a toast while "
                // team " passes.
                if(!edit_group.getText().toString().trim().equals("")) {
                    try {
                        // Exceptions thrown on the worker thread never reach this catch. It only
                        // sees failures raised while starting the dialog or thread.
                        createGroup();
                    }catch (Exception e){
                        Toaster.showShortToast(GroupCreateActivity.this, "创建群组失败");
                    }
                }else{
                    Toaster.showShortToast(GroupCreateActivity.this, "群组名不能为空");
                }
                break;
            case R.id.tv_back:
                onBackPressed();
                leftToRight();
                break;
        }
    }

    private void createGroup() {
        try {
            // A new dialog is made on each press. The field keeps it so the runnables posted back
            // from the worker can dismiss it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.create_group_tip));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The untrimmed text is read from the worker thread, so surrounding spaces are
                    // sent as typed.
                    String groupName = edit_group.getText().toString();
                    String desc = "KAR chat";
                    // With no initial members, the group starts with only the current user.
                    String[] allMembers = new String[]{};
                    try {
                        EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
                        int maxMembersCount = 100;  //群组成员的上限
                        String reason = "快加入吧";
                        option.maxUsers = maxMembersCount;
                        // The invitation reason is the current user's id, then the fixed phrase,
                        // then the group name, joined with no separators.
                        reason = EMClient.getInstance().getCurrentUser() + reason + groupName;
                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
                        // createGroup blocks until the server answers, which is why it runs off
                        // the UI thread. A HyphenateException here skips the HTTP report and the
                        // success path.
                        final EMGroup mEMGroup = EMClient.getInstance().groupManager().createGroup(groupName, desc, allMembers, reason, option);
                        Log.e("create :", mEMGroup.getGroupId() + " " + mEMGroup.getGroupName());
                        // The report is issued before the UI runnable is posted, and its outcome
                        // arrives only through okCallBack tagged with CREATEGROUP.
                        HttpUtils.createGroup(GroupCreateActivity.this, CREATEGROUP, mEMGroup.getGroupId(), mEMGroup.getGroupName(), okCallBack);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The announcement is sent first, then the dialog closes, and
                                // RESULT_OK is set before finish so the caller receives it.
                                sendTextMessage("创建群组成功", mEMGroup);
                                progressDialog.dismiss();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    } catch (final HyphenateException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // Error code 300 shows the not_connect_to_server string, and any
                                // other code shows the exception's localized message.
                                if (e.getErrorCode() == 300) {
                                    Toast.makeText(GroupCreateActivity.this, getString(R.string.not_connect_to_server), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(GroupCreateActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage().toString());

        }
    }

    protected void sendTextMessage(String content, EMGroup mEMGroup) {
        EMMessage message;
        // The message is addressed to the new group's id and carries an empty nickName and a type
        // attribute of cmd_cg.
        message = EMMessage.createTxtSendMessage(content, mEMGroup.getGroupId());
        message.setAttribute("nickName", "");
        message.setAttribute("type", "cmd_cg");
        if (message != null) {
            // Setting GroupChat makes the SDK treat the recipient id as a group rather than a
            // single user.
            message.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    /**
     * This tag is passed with the HTTP request and compared in onResponse to recognise its reply.
     */
    private final String CREATEGROUP = "create_group";

    /**
     * Of the four callbacks, only onError does anything visible.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(CREATEGROUP)) {

            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // An HTTP failure shows a toast, but the group already exists on the chat server by
            // then.
            Toaster.showShortToast(GroupCreateActivity.this, "创建群组失败");
        }
    };

    /**
     * Messages delivered by BaseActivity are ignored on this screen.
     */
    @Override
    protected void receivedMsg(String message) {

    }
}
