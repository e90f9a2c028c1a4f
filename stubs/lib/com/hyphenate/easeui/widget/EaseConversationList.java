/*
 * Stand-in for the chat UI kit's conversation list (see com.hyphenate.easeui.model.EaseAtMessageHelper):
 * a ListView whose rows are the user's conversations, then the groups without a conversation; each
 * row shows the name, the last message and the unread count.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class EaseConversationList extends ListView {

    private List<EMConversation> conversations;
    private List<EMGroup> groups;
    private int unRead;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversations == null ? 0 : conversations.size() + groups.size();
        }

        @Override
        public Object getItem(int position) {
            return position < conversations.size() ? conversations.get(position)
                    : groups.get(position - conversations.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This stub builds a new row on every call and ignores convertView, unlike the UI
            // kit's conversation adapter, which reuses the recycled row.
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(getContext());
            name.setTextColor(Color.BLACK);
            name.setTextSize(16);
            TextView message = new TextView(getContext());
            message.setTextColor(Color.GRAY);
            texts.addView(name);
            texts.addView(message);
            row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            TextView unread = new TextView(getContext());
            unread.setTextColor(Color.RED);
            row.addView(unread);

            int count;
            Object item = getItem(position);
            if (item instanceof EMConversation) {
                EMConversation conversation = (EMConversation) item;
                name.setText(nameOf(conversation.getUserName()));
                EMMessage last = conversation.getLastMessage();
                message.setText(last == null ? "" : last.getText());
                // In this stub a one-to-one conversation shows the unRead value given to init, not
                // its own count, unlike the UI kit, which shows each conversation's
                // getUnreadMsgCount.
                count = conversation.isGroup() ? conversation.getUnreadMsgCount() : unRead;
            } else {
                name.setText(((EMGroup) item).getGroupName());
                count = 0;
            }
            unread.setText(count > 0 ? String.valueOf(count) : "");
            unread.setVisibility(count > 0 ? VISIBLE : GONE);
            return row;
        }
    };

    public EaseConversationList(Context context) {
        super(context);
        setAdapter(adapter);
    }

    private static String nameOf(String id) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
        return group == null ? id : group.getGroupName();
    }

    /** Shows these conversations and groups; unRead is the count shown on the other conversations. */
    public void init(List<EMConversation> conversations, List<EMGroup> groups, int unRead) {
        this.conversations = conversations;
        this.groups = groups;
        this.unRead = unRead;
        adapter.notifyDataSetChanged();
    }

    /** The conversation or group of a row. */
    public Object getItem(int position) {
        return adapter.getItem(position);
    }
}
