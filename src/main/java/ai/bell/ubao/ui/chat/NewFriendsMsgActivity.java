/*
 * Lists the stored group invitation and application messages from InviteMessgeDao in the shared
 * activity frame, and marks them read as soon as the screen opens.
 */
package ai.bell.ubao.ui.chat;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.NewFriendsMsgAdapter;
import ai.bell.ubao.dao.chat.InviteMessgeDao;
import ai.bell.ubao.model.InviteMessage;
import ai.bell.ubao.ui.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 群组邀请与申请消息：未读在前，打开后全部标为已读
 */
public class NewFriendsMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_new_friends_msg, null);
        RelativeLayout rl_body = (RelativeLayout) findViewById(R.id.rl_body);
        rl_body.addView(rootView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTitle(getString(R.string.group_notice));
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);

        InviteMessgeDao dao = new InviteMessgeDao(this);
        List<InviteMessage> msgs = dao.getMessagesList();
        // The unread count is taken before markAllMessagesRead below, so the adapter gets the
        // number that were unread on entry; calling it afterwards would count after the marking.
        NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(this, 1, msgs, dao.getUnreadMessagesCount());
        ((ListView) findViewById(R.id.lv_msg)).setAdapter(adapter);
        // Only the stored messages change; the list and count already handed to the adapter are
        // not re-read here.
        dao.markAllMessagesRead();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
        }
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
