package ai.bell.ubao.ui.chat;

import android.support.v4.app.FragmentActivity;

/**
 * 聊天相关页面的基类：页面自己设置布局和状态栏
 */
public class BaseChatActivity extends FragmentActivity {
}
