/*
 * Wraps the Hyphenate chat client: it initializes the SDK, registers and logs in the chat account
 * for a user name, turns group invitations and join requests into stored invite messages, and logs
 * the app user out. A group event goes from MyGroupChangeListener into an InviteMessage, which is
 * serialized as the tag of a user-info lookup. okCallBack parses that tag back, fills in the other
 * user's nickname and avatar, and hands the message to notifyNewInviteMessage, which stores it and
 * sends a text message. One lazily created instance holds the application context and refresh
 * callback these steps share, so initEasemob must run before any group event arrives.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.R;
import ai.bell.ubao.dao.chat.DemoDBManager;
import ai.bell.ubao.dao.chat.InviteMessgeDao;
import ai.bell.ubao.model.InviteMessage;
import ai.bell.ubao.model.UserInfo;
import ai.bell.ubao.model.UserInfoBean;
import ai.bell.ubao.ui.LoginActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class EasemobHelper {

    private static EasemobHelper instance = null;

    /**
     * Set by initEasemob and used to open the invite-message DAO, request user info and read
     * strings; it stays null until then.
     */
    private Context appContext;

    /**
     * 邀请的Callback（主要刷新邀请消息item）
     */
    private InviteCallBack mInviteCallBack;

    /**
     * Invoked by sendTextMessage after an invite message has been stored and its text message
     * sent, so the holder can reload what it shows.
     */
    public interface InviteCallBack {
        void refresh();
    }

    /**
     * Receives the user-info lookup started by the group listener, where the tag is the JSON of
     * the pending InviteMessage; the error and lifecycle hooks do nothing, so a failed lookup
     * drops the invite.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
            // Only the first user record is used; an empty or unparsable response means nothing is
            // stored or sent.
            if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                InviteMessage msg = JsonParseUtil.json2Object(tag.toString(), InviteMessage.class);
                // If the tag cannot be parsed back, a blank message is used instead; it has no
                // group id or invitation status, so it takes the join-request branch below.
                if (msg == null){
                    msg = new InviteMessage();
                }
                // From here the group inviter field holds the other user's avatar URL rather than
                // a user id, and that value is also the key passed when deleting an older copy.
                msg.setGroupInviter(userInfoBean.getUserInfo().get(0).getAvatarURL());
                msg.setTime(System.currentTimeMillis());
                msg.setIsRead(0);
                String content;
                // The group name is read before it is overwritten with the nickname, so the text
                // still names the group: nickname N and group G give N邀请你加入群组"G" and the reason
                // 邀请你加入群组：G.
                String groupName = msg.getGroupName();
                msg.setGroupName(userInfoBean.getUserInfo().get(0).getNickName());
                // Invitations and join requests differ only in the wording of the text and the
                // reason.
                if (msg.getStatus() == InviteMessage.InviteMesageStatus.GROUPINVITATION) {
                    content = userInfoBean.getUserInfo().get(0).getNickName() + "邀请你加入群组\"" + groupName + "\"";
                    msg.setReason("邀请你加入群组：" + groupName);
                } else {
                    content = userInfoBean.getUserInfo().get(0).getNickName() + "申请加入群组\"" + groupName + "\"";
                    msg.setReason("申请加入群组：" + groupName);
                }

                notifyNewInviteMessage(content, msg, msg.getGroupId());

            }
        }
    };


    private EasemobHelper() {

    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized EasemobHelper getInstance() {
        if (instance == null) {
            instance = new EasemobHelper();
        }
        return instance;
    }

    public InviteCallBack getmInviteCallBack() {
        return mInviteCallBack;
    }

    public void setmInviteCallBack(InviteCallBack mInviteCallBack) {
        this.mInviteCallBack = mInviteCallBack;
    }


    /**
     * init helper
     *
     * @param context application context
     */
    public void initEasemob(Context context) {
        // The context is stored before the SDK starts, because the group events handled later
        // depend on it.
        appContext = context;
        EMOptions options = new EMOptions();

        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        //设置是否自动接收加群邀请，如果设置了当收到群邀请会自动同意加入
        options.setAutoAcceptGroupInvitation(false);
        // 设置是否自动登录
        options.setAutoLogin(true);
        options.setSortMessageByServerTime(true);

        boolean isAutoAccept = options.isAutoAcceptGroupInvitation();

        // 调用初始化方法初始化sdk
        if (EaseUI.getInstance().init(context, options)) {
            // 关闭debug模式
            EMClient.getInstance().setDebugMode(false);
        }
        // Registers the listener whose invitation and application events start the invite-message
        // flow.
        MyGroupChangeListener myGroupChangeListener = new MyGroupChangeListener();
        EMClient.getInstance().groupManager().addGroupChangeListener(myGroupChangeListener);
    }

    /**
     * 发送消息
     *
     * @param content   发送的内容
     * @param groupId   群组id
     * @param applyId   申请人或邀请人id
     * @param applyName 申请人或邀请人昵称
     */
    protected void sendTextMessage(String content, String groupId, String applyId, String applyName) {
        // A plain one-to-one text message to the literal account "admin"; the group id and the
        // other user's id and name travel as message attributes for the receiver to read.
        EMMessage message = EMMessage.createTxtSendMessage(content, "admin");
        if (message != null) {
            message.setChatType(EMMessage.ChatType.Chat);
            message.setAttribute("groupId", groupId);
            message.setAttribute("applyId", applyId);
            message.setAttribute("applyName", applyName);
            EMClient.getInstance().chatManager().sendMessage(message);
            // No status callback is set on the message, so the refresh does not wait on whether
            // delivery succeeds.
            if (mInviteCallBack != null) {//有活动界面被实例化，则刷新邀请消息
                mInviteCallBack.refresh();
            }
        }

    }

    /**
     * Calls deleteMessage with the group id and the inviter value before saveMessage, so an
     * earlier entry matching that pair can be replaced rather than duplicated, then forwards the
     * text to sendTextMessage.
     */
    private void notifyNewInviteMessage(String content, InviteMessage msg, String groupId) {
        if (msg != null) {
            InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(appContext);
            inviteMessgeDao.deleteMessage(groupId, msg.getGroupInviter());
            inviteMessgeDao.saveMessage(msg);
            Log.e("help ", "receive invitation to join the group：" + msg.getGroupId());
            // applyName is the group name field, which okCallBack has already overwritten with the
            // other user's nickname.
            sendTextMessage(content, groupId, msg.getFrom(), msg.getGroupName());
        }
    }


    /**
     * 注册环信账号，然后登录
     *
     * @param userName
     */
    public void registEasemobAccount(final Context context, final String userName) {
        //注册环信账户
        new Thread(new Runnable() {
            // Runs off the main thread because createAccount is a synchronous call that throws on
            // failure; UI work is posted back through the Activity, so the context must be an
            // Activity.
            public void run() {
                try {
                    // The password is derived from the user name with Utils.string2md5, the same
                    // derivation loginEasemobAccount uses, so registration and login agree without
                    // storing a password.
                    String pwd = Utils.string2md5(userName);
                    EMClient.getInstance().createAccount(userName, pwd);
                    loginEasemobAccount(context, userName);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (!((Activity) context).isFinishing()) {

                            }
                        }
                    });
                } catch (final HyphenateException e) {
                    // Login is attempted even when creation fails, so a user whose account already
                    // exists still gets signed in; only the codes handled below show a toast, and
                    // any other code stays silent.
                    loginEasemobAccount(context, userName);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (!((Activity) context).isFinishing()) {
                                int errorCode = e.getErrorCode();
                                if (errorCode == 2) {
                                    // 网络错误
                                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                                } else if (errorCode == 203) {
                                    // 用户已存在
                                } else if (errorCode == 202) {
                                    // 没有注册权限
                                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.registration_failed_without_permission), Toast.LENGTH_SHORT).show();
                                } else if (errorCode == 205) {
                                    // 用户名不合法
                                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.illegal_user_name), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 登录环信账号
     *
     * @param userName
     */
    private void loginEasemobAccount(final Context context, final String userName) {
        //登录到环信
        try {
            // Any current session is ended and the local chat database closed first, so the
            // previous session's database is not left open for the new login; a failure here is
            // only logged.
            EMClient.getInstance().logout(true);
            DemoDBManager.getInstance().closeDB();
        } catch (Exception e1) {
            Log.e("loginEasemobAccount", "退出环信发送错误");
        }
        final String pwd = Utils.string2md5(userName);
        EMClient.getInstance().login(userName, pwd, new EMCallBack() {
            //回调
            public void onSuccess() {
                try {
                    // The group list is fetched from the server before local groups and
                    // conversations are loaded into memory; if the fetch fails, the loads still
                    // run on whatever is stored locally.
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();

                } catch (HyphenateException e) {
                    e.printStackTrace();
                    Log.e("loginEasemobAccount", "获取环信群组错误");
                }
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("loginEasemobAccount", "登录环信成功");
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("loginEasemobAccount", "登录环信中");
            }

            // Called off the UI thread, so the toast with the SDK message is posted to the
            // Activity and skipped if that Activity is finishing.
            public void onError(int code, final String message) {
                if (message != null) {
                    Log.e("loginEasemobAccount", message);
                } else {
                    Log.e("loginEasemobAccount", "登录环信发送错误");
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (!((Activity) context).isFinishing()) {
                            Toast.makeText(context, context.getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * Turns incoming group invitations and join requests into InviteMessage objects and starts a
     * user-info lookup for the other user; every other group event is only logged.
     */
    class MyGroupChangeListener implements EMGroupChangeListener {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {

            // An empty group name is filled in from the server; a null group ends handling of the
            // event, while a lookup exception leaves the name empty and carries on.
            if (TextUtils.isEmpty(groupName)) {
                try {
                    EMGroup _group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    if (_group == null) {
                        return;
                    } else {
                        groupName = _group.getGroupName();
                    }
                } catch (Exception e) {
                }
            }
            InviteMessage msg = new InviteMessage();
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            // For invitations both inviter and from hold the inviter's id; okCallBack later
            // replaces the inviter value with an avatar URL.
            msg.setGroupInviter(inviter);
            msg.setFrom(inviter);
            msg.setStatus(InviteMessage.InviteMesageStatus.GROUPINVITATION);
            // The message JSON is passed as the request tag, which okCallBack.onResponse parses
            // back into the message it completes; the inviter id names the user being looked up.
            HttpUtils.searchUserInfo(appContext, JsonParseUtil.object2Json(msg), inviter, okCallBack);

        }

        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {
            Log.e("onInvitationAccepted ", "user accept your invitation the group：" + groupId);

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
            Log.e("onInvitationDeclined ", "user declined your invitation the group：" + groupId);

        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            Log.e("onUserRemoved ", "receive invitation to join the group：" + groupId);

        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            Log.e("onGroupDestroyed ", "receive invitation to join the group：" + groupId);

        }

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
            if (TextUtils.isEmpty(groupName)) {
                try {
                    EMGroup _group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    if (_group == null) {
                        return;
                    } else {
                        groupName = _group.getGroupName();
                    }
                } catch (Exception e) {
                }
            }
            InviteMessage msg = new InviteMessage();
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            // No inviter is set for a join request, so the avatar URL filled in later becomes its
            // only inviter value.
            msg.setFrom(applyer);
            msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
            HttpUtils.searchUserInfo(appContext, JsonParseUtil.object2Json(msg), applyer, okCallBack);
        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {
            String agreedText = appContext.getString(R.string.Agreed_to_your_group_chat_application);
            Log.e("onApplicationAccept ", agreedText + " the group：" + groupId);

        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
            Log.e("onApplicationDeclined ", "your application was declined the group：" + groupId);

        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter,
                                                    String inviteMessage) {
            Log.e("AutoInvitationFrom", "receive invitation to join the group：" + groupId);
        }
    }

    /**
     * A public inner class, so it is created from an EasemobHelper instance; its context must be
     * an Activity because disconnect handling runs on that Activity's UI thread.
     */
    public class MyConnectionListener implements EMConnectionListener {

        private Context mContext;


        public MyConnectionListener(Context context) {
            mContext = context;
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only codes 207 and 206 end the session, each with a toast and a logout; any
                    // other disconnect only checks the network and takes no action.
                    if (error == 207) {
                        // 显示帐号已经被移除
                        Toaster.showShortToast(mContext, "你的账号已经被移除");
                        logout(mContext);
                    } else if (error == 206) {
                        // 显示帐号在其他设备登录
                        Toaster.showShortToast(mContext, "你的账号已经在其他设备上登录");
                        Log.e("logout", "你的账号已经在其他设备上登录");
                        logout(mContext);
                    } else {
                        if (NetUtils.hasNetwork(mContext)) {
                            // 连接不到聊天服务器
                        } else {
                            // 当前网络不可用，请检查网络设置
                        }
                    }
                }
            });

        }


    }

    /**
     * Clears the stored flush token and its timestamp, resets the saved user info and device udid,
     * then opens LoginActivity and finishes the calling Activity; the context must be an Activity
     * for the transition and finish.
     */
    public void logout(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        preferences.edit().putString("flushToken", "").commit();
        preferences.edit().putLong("flushToken_timestamp", 0).commit();
        UserInfoUtils.setUserInfo(mContext, new UserInfo());
        SharedPreferencesUtils.setUserUdid(mContext, "");
        Intent logout_intent = new Intent(mContext, LoginActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK, added below; together they remove
        // the task's existing activities before LoginActivity starts.
        logout_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        logout_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        logout_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(logout_intent);
        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        ((Activity) mContext).finish();

    }

    /**
     * Same reset as logout(Context), but it passes show_user_name to LoginActivity and does not
     * call finish on the calling Activity.
     */
    public void logout(Context mContext, boolean isShowUserName) {
        SharedPreferences preferences = mContext.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        preferences.edit().putString("flushToken", "").commit();
        preferences.edit().putLong("flushToken_timestamp", 0).commit();
        UserInfoUtils.setUserInfo(mContext, new UserInfo());
        SharedPreferencesUtils.setUserUdid(mContext, "");
        Intent logout_intent = new Intent(mContext, LoginActivity.class);
        logout_intent.putExtra("show_user_name", isShowUserName);
        logout_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        logout_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        logout_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(logout_intent);
        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
