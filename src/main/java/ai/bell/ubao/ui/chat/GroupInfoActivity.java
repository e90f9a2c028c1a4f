/*
 * Shows the name, ID and member count of the group named by the "groupId" extra, read from the
 * Hyphenate group manager, inside the shared activity frame with only a back button.
 */
package ai.bell.ubao.ui.chat;

import ai.bell.ubao.R;
import ai.bell.ubao.ui.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

/**
 * 群组信息：名称、群组号、成员人数
 */
public class GroupInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_group_info, null);
        RelativeLayout rl_body = (RelativeLayout) findViewById(R.id.rl_body);
        rl_body.addView(rootView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTitle(getString(R.string.group_info));
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // Looked up through the client's group manager; an unknown or missing ID gives null.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(getIntent().getStringExtra("groupId"));
        if (group == null) {
            // Returning right after finish keeps the text setup below from dereferencing a null
            // group.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_group_name)).setText(group.getGroupName());
        ((TextView) findViewById(R.id.tv_group_id)).setText(getString(R.string.group_id) + group.getGroupId());
        ((TextView) findViewById(R.id.tv_group_count)).setText(getString(R.string.group_count) + group.getMemberCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back only closes the screen; nothing about the group is changed here.
                finish();
                leftToRight();
                break;
        }
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
