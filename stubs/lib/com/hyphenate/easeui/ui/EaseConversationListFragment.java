/*
 * Stand-in for the chat UI kit's conversation list screen (see
 * com.hyphenate.easeui.model.EaseAtMessageHelper), in the form the app's subclass uses: a title bar,
 * a container for the network-error row and the list of the signed-in user's conversations (latest
 * first) and of the groups without one; unRead is the count on the conversations that are no group.
 */
package com.hyphenate.easeui.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Built in code with no search box, unlike the kit's list screen, which has a query field above
 * the list.
 */
public class EaseConversationListFragment extends Fragment {

    protected EaseTitleBar titleBar;
    protected FrameLayout errorItemContainer;
    protected EaseConversationList conversationListView;
    protected List<EMConversation> conversationList = new ArrayList<>();
    protected List<EMGroup> grouplist = new ArrayList<>();
    protected int unRead;

    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            post(false);
        }

        @Override
        public void onDisconnected(int error) {
            post(true);
        }

        private void post(final boolean disconnected) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (disconnected) {
                        onConnectionDisconnected();
                    } else {
                        onConnectionConnected();
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(getActivity());
        root.addView(titleBar);
        errorItemContainer = new FrameLayout(getActivity());
        errorItemContainer.setVisibility(View.GONE);
        root.addView(errorItemContainer);
        conversationListView = new EaseConversationList(getActivity());
        root.addView(conversationListView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    protected void initView() {
    }

    protected void setUpView() {
        EMClient.getInstance().addConnectionListener(connectionListener);
        refresh();
    }

    protected void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
    }

    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }

    /** Reloads the conversations and groups. */
    public void refresh() {
        conversationList.clear();
        // Conversations without messages are kept here; the kit's loader skips them.
        conversationList.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        Collections.sort(conversationList, (a, b) -> Long.compare(time(b), time(a)));
        grouplist.clear();
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            if (EMClient.getInstance().chatManager().getConversation(group.getGroupId()) == null) {
                grouplist.add(group);
            }
        }
        if (conversationListView != null) {
            conversationListView.init(conversationList, grouplist, unRead);
        }
    }

    private static long time(EMConversation conversation) {
        return conversation.getLastMessage() == null ? 0 : conversation.getLastMessage().getMsgTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }
}
