/*
 * Hosts three tabs (stories, family circle chat, user centre) as fragments in one container,
 * creating each on first selection and afterwards only hiding and showing it. tabs and fragments
 * are parallel arrays indexed 0 to 2, and only tab 0 shows the shared header. It registers a chat
 * connection listener and an invite callback that refreshes the chat tab on the UI thread, and
 * forwards pushed device status to the story tab. When started or re-delivered with a logout extra
 * it logs out, and in onCreate that happens instead of building the UI.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.ui.chat.ConversationListFragment;
import ai.bell.ubao.util.EasemobHelper;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;

/**
 * 首页：故事、家庭圈、我的 三个标签
 */
public class HomeActivity extends BaseActivity {

    private View[] tabs;
    private Fragment[] fragments;
    private EMConnectionListener connectionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logout intent returns before any view or fragment is set up, so tabs, fragments and
        // connectionListener stay null for this instance.
        if (getIntent().getBooleanExtra("logout", false)) {
            EasemobHelper.getInstance().logout(this);
            return;
        }

        View contentView = getLayoutInflater().inflate(R.layout.activity_home, null);
        RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        tabs = new View[]{findViewById(R.id.tv_tab_story), findViewById(R.id.tv_tab_chat), findViewById(R.id.tv_tab_user)};
        // Same length as tabs, and every slot stays null until that tab is first selected.
        fragments = new Fragment[tabs.length];
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        selectTab(0);

        // Inner-class instance created from the EasemobHelper singleton; onDestroy removes it
        // again.
        connectionListener = EasemobHelper.getInstance().new MyConnectionListener(this);
        EMClient.getInstance().addConnectionListener(connectionListener);
        EasemobHelper.getInstance().setmInviteCallBack(new EasemobHelper.InviteCallBack() {
            @Override
            public void refresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUIWithMessage();
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("logout", false)) {
            EasemobHelper.getInstance().logout(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against every tab, so a click on any other view selects
        // nothing.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        // The title comes from the tab's own text, so each tab view must be a TextView or this
        // cast fails.
        setTitle(((android.widget.TextView) tabs[index]).getText().toString());
        // 家庭圈和我的页面有自己的标题栏
        int head = index == 0 ? View.VISIBLE : View.GONE;
        findViewById(R.id.include_head).setVisibility(head);
        findViewById(R.id.iv_line).setVisibility(head);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Every existing fragment is hidden first, then the chosen one is shown or added, so only
        // one is visible after the commit.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            if (fragments[index] != null) {
                transaction.add(R.id.fl_home_container, fragments[index]);
            }
        } else {
            transaction.show(fragments[index]);
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost of losing it if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 标签页的内容，没有内容的标签为 null
     */
    private Fragment createTab(int index) {
        // Indexes follow the order of the tabs array: 0 stories, 1 chat list, 2 user centre.
        switch (index) {
            case 0:
                return new StoryHomeFragment();
            case 1:
                return new ConversationListFragment();
            case 2:
                return new UserCenterFragment();
            default:
                return null;
        }
    }

    /**
     * 从首页退出应用时关闭所有界面
     */
    @Override
    public void onBackPressed() {
        // The broadcast goes out before the activity finishes, so any screen registered for this
        // action can close at the same time.
        sendBroadcast(new Intent("finish_karrobot_app"));
        super.onBackPressed();
    }

    /**
     * 收到新的邀请消息后刷新家庭圈
     */
    public void refreshUIWithMessage() {
        // The isAdded check skips the refresh while the chat tab has never been opened.
        if (fragments[1] != null && fragments[1].isAdded()) {
            ConversationListFragment conversationListFragment = (ConversationListFragment) fragments[1];
            conversationListFragment.setUnread();
            conversationListFragment.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null when onCreate returned early on the logout path.
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
    }

    /**
     * 换了当前设备后刷新故事页的设备播放状态
     */
    public void updateDeviceStatus() {
        if (fragments[0] != null && fragments[0].isAdded()) {
            ((StoryHomeFragment) fragments[0]).queryDeviceStatus();
        }
    }

    /**
     * Messages are dropped while the story tab has not been created or attached yet.
     */
    @Override
    protected void receivedMsg(String msg) {
        // 推送来的设备状态交给故事页更新图标和设备卡片
        if (fragments[0] != null && fragments[0].isAdded()) {
            ((StoryHomeFragment) fragments[0]).updateDeviceStatus(msg);
        }
    }
}
