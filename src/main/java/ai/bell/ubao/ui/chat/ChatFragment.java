/*
 * Customises the EaseUI group chat screen. It adds a group icon to the title bar and stamps each
 * outgoing message with the user's nickname. It opens GroupDetailActivity for this chat's group,
 * and closes the hosting activity when that screen returns result 1001 for request 1000.
 */
package ai.bell.ubao.ui.chat;

import ai.bell.ubao.R;
import ai.bell.ubao.model.UserInfo;
import ai.bell.ubao.util.UserInfoUtils;

import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 群聊页面：消息带上自己的昵称，右上角进入群组详情
 */
public class ChatFragment extends EaseChatFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super so the inherited titleBar already exists.
        titleBar.setRightImageResource(R.drawable.chat_im_group);
    }

    @Override
    protected void onSetMessageAttributes(EMMessage message) {
        UserInfo userInfo = UserInfoUtils.getUserInfo(getActivity());
        // Stored as an empty string when no user info or nickname is saved, so the attribute is
        // always present.
        message.setAttribute("nickName", userInfo == null || userInfo.getNickName() == null ? "" : userInfo.getNickName());
    }

    @Override
    protected void onEnterToChatDetails() {
        Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
        intent.putExtra("groupId", toChatUsername);
        startActivityForResult(intent, 1000);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 退出或解散了群组
        if (requestCode == 1000 && resultCode == 1001) {
            getActivity().finish();
        }
    }
}
