/*
 * Stand-in for the chat UI kit's chat screen (see com.hyphenate.easeui.model.EaseAtMessageHelper),
 * in the form the app uses (a framework Fragment): a title bar, the conversation's messages (sender
 * and text) and a text input with a send button. Arguments: "userId" (a user or group id) and
 * "chatType" (1 one-to-one, 2 group, 3 chat room). The title bar's right button of a group asks the
 * subclass for the group's details.
 */
package com.hyphenate.easeui.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Text only, with views built in code; the kit's chat screen uses its own layout and also sends
 * voice, pictures and more.
 */
public class EaseChatFragment extends Fragment {

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    protected EaseTitleBar titleBar;
    protected ListView messageList;
    protected EditText inputEdit;
    protected Button sendButton;
    protected String toChatUsername;
    protected int chatType;
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(getActivity());
        root.addView(titleBar);
        messageList = new ListView(getActivity());
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputBar = new LinearLayout(getActivity());
        inputEdit = new EditText(getActivity());
        inputBar.addView(inputEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(getActivity());
        sendButton.setText("发送");
        inputBar.addView(sendButton);
        root.addView(inputBar);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        toChatUsername = args.getString("userId");
        chatType = args.getInt("chatType", CHATTYPE_SINGLE);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        messageList.setAdapter(adapter);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
        titleBar.setTitle(group == null ? toChatUsername : group.getGroupName());
        if (chatType != CHATTYPE_SINGLE) {
            titleBar.setRightImageVisibility(View.VISIBLE);
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEnterToChatDetails();
                }
            });
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEdit.getText().toString();
                if (text.trim().length() > 0) {
                    inputEdit.setText("");
                    sendTextMessage(text);
                }
            }
        });
    }

    /**
     * The messages refresh only here and after a send, and nothing listens for incoming messages
     * as the kit's screen does, so new ones appear only on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshMessages();
    }

    /** Shows the conversation's messages and marks them read. */
    protected void refreshMessages() {
        rows.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                String nickName = message.getStringAttribute("nickName", "");
                // Rows are plain "sender：text" strings, where the kit draws avatars and bubbles.
                rows.add((nickName.isEmpty() ? message.getFrom() : nickName) + "：" + message.getText());
            }
            conversation.markAllMessagesAsRead();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        onSetMessageAttributes(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessages();
    }

    /** Lets a subclass add attributes to a message before it is sent. */
    protected void onSetMessageAttributes(EMMessage message) {
    }

    /** The title bar's details button of a group chat. */
    protected void onEnterToChatDetails() {
    }

    public void onBackPressed() {
        getActivity().finish();
    }
}
