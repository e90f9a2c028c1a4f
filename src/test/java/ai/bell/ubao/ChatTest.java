/*
 * Robolectric tests that drive the chat screens end to end against a local CloudServer and the
 * EMClient chat client, asserting on visible texts, toasts, started intents and client or cloud
 * state. Each test first signs in through the login screen as 10001 and opens home on the chat
 * tab. The single EMClient session is then switched to other accounts to act as them, and switched
 * back to 10001 before the app code runs again. Cloud state is read or seeded over HTTP with the
 * same token header the app sends. The tree-search helpers find views by class or exact text when
 * no id is at hand.
 */
package ai.bell.ubao;

import ai.bell.ubao.TestSupport.Action;
import ai.bell.ubao.dao.chat.InviteMessgeDao;
import ai.bell.ubao.model.InviteMessage;
import ai.bell.ubao.ui.HomeActivity;
import ai.bell.ubao.ui.LoginActivity;
import ai.bell.ubao.ui.ScanQRCodeActivity;
import ai.bell.ubao.ui.chat.ChatActivity;
import ai.bell.ubao.ui.chat.ConversationListFragment;
import ai.bell.ubao.ui.chat.GroupCreateActivity;
import ai.bell.ubao.ui.chat.GroupDetailActivity;
import ai.bell.ubao.ui.chat.GroupInfoActivity;
import ai.bell.ubao.ui.chat.InviteActivity;
import ai.bell.ubao.ui.chat.ManagerDeviceActivity;
import ai.bell.ubao.ui.chat.NewFriendsMsgActivity;
import ai.bell.ubao.util.Utils;
import ai.bell.ubao.view.PopupWindowGroupManage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.exceptions.HyphenateException;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cloud.CloudServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static ai.bell.ubao.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * One server shared by every test in the class: started before the first test and stopped
     * after the last, so groups and devices created by one test stay on it for later ones.
     */
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudServer();
        cloud.start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    /** Signs 10001 in through the sign-in screen (cloud and chat) and opens home on the chat tab. */
    private static HomeActivity signInHome() {
        LoginActivity login = TestSupport.signIn("13800000001", "ubao123");
        // Sign-in finishes the chat login asynchronously; waiting until EMClient reports 10001 as
        // current user keeps home from starting with no chat session.
        assertTrue(TestSupport.idleUntil(() -> "10001".equals(EMClient.getInstance().getCurrentUser())));
        // Home is built from the intent the login screen started, so it gets whatever extras
        // sign-in put there.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.tv_tab_chat).performClick();
        // The condition holds at once, so this call is used only to let pending main-looper work,
        // such as the tab switch, run before returning.
        TestSupport.idleUntil(() -> true);
        return home;
    }

    /** Another chat user (or 10001 again) signs in to the chat stand-in. */
    private static void chatLogin(String user) {
        try {
            // Password is the MD5 of the user name, and login below derives it the same way;
            // createAccount throws for an existing account, which is ignored so the helper can be
            // called repeatedly.
            EMClient.getInstance().createAccount(user, Utils.string2md5(user));
        } catch (HyphenateException e) {
            // already there
        }
        // The callback does nothing, so success is never checked here; callers rely on later waits
        // or assertions to see the session in effect.
        EMClient.getInstance().login(user, Utils.string2md5(user), new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Plays another chat user for a while, then 10001 is back. */
    private static void as(String user, Action action) throws Exception {
        // Switches the one EMClient session to another user, runs the action as them, then logs
        // 10001 back in so the app under test acts as the signed-in user again.
        chatLogin(user);
        action.run();
        chatLogin("10001");
    }

    private static EMGroup createGroup(String name) throws Exception {
        // Created by whoever is logged in at the time, who becomes owner; no initial members,
        // empty reason and default group options.
        return EMClient.getInstance().groupManager().createGroup(name, "KAR chat", new String[]{}, "", new EMGroupManager.EMGroupOptions());
    }

    /** The owner 10001's group with 10002 as a member. */
    private static EMGroup groupWithMember(String name) throws Exception {
        EMGroup group = createGroup(name);
        // The application must exist before the owner can accept it, so 10002 applies as itself
        // first and 10001 accepts after as() has restored it.
        as("10002", () -> EMClient.getInstance().groupManager().applyJoinToGroup(group.getGroupId(), "小宝爸爸"));
        EMClient.getInstance().groupManager().acceptApplication("10002", group.getGroupId());
        return group;
    }

    private static void say(String user, String nickName, String groupId, String text) throws Exception {
        as(user, () -> {
            // The nickName attribute is what the chat screens show as the sender, e.g. a message
            // "你好" with that attribute appears as "小宝爸爸：你好".
            EMMessage message = EMMessage.createTxtSendMessage(text, groupId);
            message.setAttribute("nickName", nickName);
            message.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(message);
        });
    }

    /** Calls the cloud stand-in as HttpUtils does. */
    private static JsonObject cloudCall(String token, String method, String json) throws Exception {
        // Base URL comes from the kar.server system property; the method name becomes the path,
        // e.g. "login" posts to <server>/login with the JSON body and a token header (empty when
        // no token is needed).
        Request request = new Request.Builder().url(System.getProperty("kar.server") + "/" + method).header("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // The whole response body is parsed as one JSON object; a non-object body makes
        // getAsJsonObject throw, which callers either propagate or treat as "not yet".
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    private static boolean cloudHasGroup(String groupId) throws Exception {
        // A group counts as registered only when queryDevice returns exactly one entry for its id;
        // zero or several entries both give false.
        return cloudCall("", "queryDevice", "{\"groupId\":\"" + groupId + "\"}").getAsJsonArray("result").size() == 1;
    }

    private static List<String> texts(Activity activity) {
        return TestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, the root itself
     * included, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Exact match on the full text, so TextView subclasses such as buttons also match; the
        // first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PopupWindow latestPopup() {
        // The popup most recently shown anywhere in the application, which is whichever menu or
        // dialog the preceding click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void chatTabListsConversationsGroupsAndUnreadAndDeletesAConversation() throws Exception {
        HomeActivity home = signInHome();
        // After the chat tab click, the home container holds the conversation list.
        ConversationListFragment list = (ConversationListFragment) home.getFragmentManager().findFragmentById(R.id.fl_home_container);
        assertTrue(list.isVisible());

        // A group with no messages, used to check it is still listed, at the end, without a
        // conversation.
        EMGroup quiet = createGroup("读书会");
        EMGroup group = groupWithMember("周末去公园");
        say("10002", "小宝爸爸", group.getGroupId(), "明天几点出发？");
        say("10002", "小宝爸爸", group.getGroupId(), "带上水");
        // 10002's application reached 10001 as an invite message: the "admin" row counts it
        assertTrue(TestSupport.idleUntil(() -> texts(home).contains("admin")));
        // Forces the list to rebuild so the messages sent while another user was logged in are
        // shown.
        home.refreshUIWithMessage();
        List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("周末去公园", "带上水", "2", "读书会",
                "小宝爸爸申请加入群组\"周末去公园\"", "1")));

        EaseConversationList listView = find(home.getWindow().getDecorView(), EaseConversationList.class);
        // The group row and the notice row can come in either order; visible texts are read
        // top-down, so whichever name comes first is child 0, e.g. group name at index 2 and
        // "admin" at index 6 gives row 0.
        int row = shown.indexOf("周末去公园") < shown.indexOf("admin") ? 0 : 1;
        listView.performItemClick(listView.getChildAt(row), row, row);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.getGroupId(), chat.getStringExtra("userId"));
        // Same chatType value that the group chat test puts in its own ChatActivity intent.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        // The group with no conversation is the last adapter item.
        assertEquals(quiet.getGroupId(), ((EMGroup) listView.getItem(listView.getCount() - 1)).getGroupId());

        // long press, "删除会话": the conversation goes, the group stays listed
        final View rowView = listView.getChildAt(row);
        final int position = row;
        // A real long press attaches the row's AdapterContextMenuInfo to the item; overriding
        // getMenuInfo supplies it so the fragment knows which position to delete.
        MenuItem delete = new RoboMenuItem(R.id.delete_conversation) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(rowView, position, position);
            }
        };
        // True means the fragment handled the delete item itself.
        assertTrue(list.onContextItemSelected(delete));
        assertNull(EMClient.getInstance().chatManager().getConversation(group.getGroupId()));
        TestSupport.idleUntil(() -> true);
        shown = texts(home);
        // The group's last message disappears with its conversation, while its name stays because
        // groups are listed even without one.
        assertFalse(shown.contains("带上水"));
        assertTrue(shown.contains("周末去公园"));

        // "+" opens the group menu, which creates a group
        find(home.getWindow().getDecorView(), EaseTitleBar.class).getRightLayout().performClick();
        PopupWindow menu = latestPopup();
        assertTrue(menu instanceof PopupWindowGroupManage);
        menu.getContentView().findViewById(R.id.rl_create).performClick();
        assertEquals(GroupCreateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupChatShowsMessagesSendsATextAndOpensTheDetails() throws Exception {
        signInHome();
        EMGroup group = groupWithMember("家庭群聊");
        say("10002", "小宝爸爸", group.getGroupId(), "你好");
        // The intent is built by hand with the same extras the conversation list sends for a group
        // row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatType", 2).putExtra("userId", group.getGroupId());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertTrue(TestSupport.idleUntil(() -> texts(chat).contains("小宝爸爸：你好")));
        assertTrue(texts(chat).contains("家庭群聊"));
        // one fetch for onCreate and the first onResume: owner, member and a blank; one blank speaker slot
        Field field = ChatActivity.class.getDeclaredField("groupMemberInfo");
        field.setAccessible(true);
        List<List<?>> members = (List<List<?>>) field.get(chat);
        // Waits until at least the expected entries are there: owner, member and one blank in the
        // first, one blank slot in the second.
        assertTrue(TestSupport.idleUntil(() -> members.get(0).size() >= 3 && members.get(1).size() >= 1));
        // Gives any late second fetch time to finish, so the exact sizes below fail if entries
        // were appended twice.
        Thread.sleep(300);
        TestSupport.idleUntil(() -> true);
        assertEquals(Arrays.asList(3, 1), Arrays.asList(members.get(0).size(), members.get(1).size()));

        // The first EditText in the tree is the message input box.
        find(chat.getWindow().getDecorView(), EditText.class).setText("大家好");
        withText(chat.getWindow().getDecorView(), "发送").performClick();
        // Own messages are shown with the signed-in user's nickname as prefix.
        assertTrue(TestSupport.idleUntil(() -> texts(chat).contains("小宝妈妈：大家好")));
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(group.getGroupId()).getLastMessage();
        assertEquals("大家好", sent.getText());
        assertEquals("10001", sent.getFrom());
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());

        // The title bar's right button opens the group details for this group id.
        find(chat.getWindow().getDecorView(), EaseTitleBar.class).getRightLayout().performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(group.getGroupId(), details.getStringExtra("groupId"));
    }

    @Test
    public void createGroupRefusesABlankNameAndRegistersTheGroupAtTheCloud() throws Exception {
        signInHome();
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        // Group count taken before the attempt, so the blank name can be shown to create nothing.
        int before = EMClient.getInstance().groupManager().getAllGroups().size();
        ((EditText) create.findViewById(R.id.edit_group)).setText("   ");
        create.findViewById(R.id.btn_create).performClick();
        assertEquals("群组名不能为空", toastText());
        assertEquals(before, EMClient.getInstance().groupManager().getAllGroups().size());

        ((EditText) create.findViewById(R.id.edit_group)).setText("小宝的家");
        create.findViewById(R.id.btn_create).performClick();
        // The activity finishing is the signal that creation succeeded.
        assertTrue(TestSupport.idleUntil(create::isFinishing));
        List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
        // The newly created group is taken as the last one in the client's list.
        EMGroup group = groups.get(groups.size() - 1);
        assertEquals("小宝的家", group.getGroupName());
        assertEquals("10001", group.getOwner());
        assertEquals("创建群组成功", EMClient.getInstance().chatManager().getConversation(group.getGroupId()).getLastMessage().getText());
        // Cloud registration happens after the activity finishes, so this polls; a failed HTTP
        // call counts as not yet registered.
        assertTrue(TestSupport.idleUntil(() -> {
            try {
                return cloudHasGroup(group.getGroupId());
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void aFailedGroupRegistrationIsToldAndAContactInvitationIsAccepted() throws Exception {
        signInHome();
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edit_group)).setText("小宝的家");
        // The cloud answers with status 500 while the block runs; the returned request paths show
        // the failure toast followed a real /createGroup call.
        List<String> calls = TestSupport.cloudAnswering(500, null, () -> {
            create.findViewById(R.id.btn_create).performClick();
            assertTrue(TestSupport.idleUntil(() -> "创建群组失败".equals(toastText())));
        });
        assertTrue(calls.contains("/createGroup"));

        // a contact invitation has no group
        InviteMessage invite = new InviteMessage();
        invite.setFrom("10002");
        invite.setGroupName("小宝爸爸");
        invite.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
        // Saved straight to the invite store, so the messages screen built next reads it from
        // there.
        new InviteMessgeDao(create).saveMessage(invite);
        NewFriendsMsgActivity msgs = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
        msgs.findViewById(R.id.agree).performClick();
        assertTrue(TestSupport.idleUntil(() -> "已同意".equals(((TextView) msgs.findViewById(R.id.agree)).getText().toString())));
    }

    @Test
    public void groupDetailsShowMembersAndSpeakersAndAddASpeaker() throws Exception {
        HomeActivity home = signInHome();
        EMGroup group = groupWithMember("三口之家");
        // Registers the group at the cloud with the owner's token, which the details screen needs
        // to list its devices.
        cloudCall(SharedPreferencesHelper.getAccessToken(home), "createGroup",
                "{\"groupId\":\"" + group.getGroupId() + "\",\"groupName\":\"三口之家\"}");
        Intent intent = new Intent(home, GroupDetailActivity.class).putExtra("groupId", group.getGroupId());
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        // Member names, the member count (2) and the device count (0) all appear once loading
        // finishes.
        assertTrue(TestSupport.idleUntil(() -> texts(detail).containsAll(Arrays.asList("小宝妈妈", "小宝爸爸", "(2人)", "(0台)"))));
        // The owner gets the dissolve label; a plain member gets the leave label, as the last test
        // checks.
        assertEquals("解散群组", ((TextView) detail.findViewById(R.id.btn_exit)).getText().toString());

        // the speakers' "添加" cell
        View addSpeaker = withText(((ListView) detail.findViewById(R.id.lv_member)).getChildAt(1), "添加");
        ((View) addSpeaker.getParent()).performClick();
        Intent manage = shadowOf(detail).getNextStartedActivity();
        assertEquals(ManagerDeviceActivity.class.getName(), manage.getComponent().getClassName());
        // Type 0 is the value the details screen sends for adding speakers.
        assertEquals(0, manage.getIntExtra("type", -1));
        ManagerDeviceActivity manager = Robolectric.buildActivity(ManagerDeviceActivity.class, manage).setup().get();
        assertTrue(TestSupport.idleUntil(() -> texts(manager).containsAll(Arrays.asList("客厅的优宝", "卧室的优宝"))));
        manager.findViewById(R.id.rl_right).performClick();
        // Confirming with no device selected only shows a toast and leaves the screen open.
        assertEquals("请选择设备", toastText());
        ((View) withText(manager.getWindow().getDecorView(), "客厅的优宝").getParent()).performClick();
        manager.findViewById(R.id.rl_right).performClick();
        assertTrue(TestSupport.idleUntil(manager::isFinishing));
        // 1001 is the result code the details screen expects back after a change.
        assertEquals(1001, shadowOf(manager).getResultCode());

        // The result is delivered by hand because separately built activities are not linked; the
        // details screen then reloads its devices.
        shadowOf(detail).receiveResult(manage, 1001, null);
        assertTrue(TestSupport.idleUntil(() -> texts(detail).containsAll(Arrays.asList("客厅的优宝", "(1台)"))));

        detail.findViewById(R.id.img_right).performClick();
        Intent info = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupInfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(texts(Robolectric.buildActivity(GroupInfoActivity.class, info).setup().get()).contains("三口之家"));
    }

    @Test
    public void inviteSendsAnInvitationByAccount() throws Exception {
        signInHome();
        // Created by 10001 as owner, so the invitation below comes from the owner.
        EMGroup group = createGroup("邀请测试");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class).putExtra("groupId", group.getGroupId());
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        ((EditText) invite.findViewById(R.id.edit_account)).setText("10003");
        invite.findViewById(R.id.btn_invite).performClick();
        assertTrue(TestSupport.idleUntil(() -> "邀请已发送".equals(toastText()) && invite.isFinishing()));
        // The invitation is accepted as 10003, naming 10001 as inviter, which only works if the
        // invite screen really sent it.
        as("10003", () -> EMClient.getInstance().groupManager().acceptInvitation(group.getGroupId(), "10001"));
        assertTrue(group.getMembers().contains("10003"));
    }

    @Test
    public void aGroupCodeShownInTheDetailsIsScannedAndJoined() throws Exception {
        signInHome();
        EMGroup group = createGroup("扫码入群");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("groupId", group.getGroupId());
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        assertTrue(TestSupport.idleUntil(() -> texts(detail).contains("群二维码")));
        ((View) withText(detail.getWindow().getDecorView(), "群二维码").getParent()).performClick();
        // The QR image view inside the popup opened by the "群二维码" row.
        ImageView qr = latestPopup().getContentView().findViewById(R.id.iv_qr);
        // The code bitmap is set after the click, so this waits for a drawable.
        assertTrue(TestSupport.idleUntil(() -> qr.getDrawable() != null));
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();

        // Switched without as(), because the scan screen must run as 10002 until the join is sent.
        chatLogin("10002");
        // Camera permission is granted first so the scan screen adds its capture fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestSupport.idleUntil(() -> scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container) != null));
        CaptureFragment camera = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);

        // a frame without a group code: the code's message and a new scan
        camera.decodeFrame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals("请扫描正确的群组二维码", toastText());
        TestSupport.idleUntil(() -> true);
        CaptureFragment again = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        // Rescanning replaces the capture fragment with a new instance.
        assertNotSame(camera, again);

        again.decodeFrame(code);
        TestSupport.idleUntil(() -> true);
        // A valid group code shows the result panel with the group's name before joining.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.rl_scan_result).getVisibility());
        assertTrue(texts(scan).contains("扫码入群"));
        scan.findViewById(R.id.btn_join).performClick();
        assertTrue(TestSupport.idleUntil(() -> "申请成功".equals(toastText()) && scan.isFinishing()));

        // the owner is told, and accepts
        chatLogin("10001");
        // Back as owner, the join application arrives as one unread invite message.
        assertTrue(TestSupport.idleUntil(() -> new InviteMessgeDao(detail).getUnreadMessagesCount() == 1));
        InviteMessage application = new InviteMessgeDao(detail).getMessagesList().get(0);
        assertEquals(InviteMessage.InviteMesageStatus.BEAPPLYED, application.getStatus());
        assertEquals("10002", application.getFrom());
        EMClient.getInstance().groupManager().acceptApplication("10002", group.getGroupId());
        assertTrue(group.getMembers().contains("10002"));
    }

    @Test
    public void anInvitationArrivesIsAcceptedAndDeleted() throws Exception {
        HomeActivity home = signInHome();
        // One-element array so the id set inside the lambda is visible after it.
        String[] groupId = new String[1];
        as("10002", () -> {
            EMGroup group = createGroup("爷爷奶奶家");
            groupId[0] = group.getGroupId();
            // 10002 invites 10001; the app's invitation listener is what stores the notice shown
            // below.
            EMClient.getInstance().groupManager().inviteUser(group.getGroupId(), new String[]{"10001"}, "");
        });
        // the listener stores it and the chat tab shows the notice row
        assertTrue(TestSupport.idleUntil(() -> texts(home).contains("小宝爸爸邀请你加入群组\"爷爷奶奶家\"")));
        EaseConversationList listView = find(home.getWindow().getDecorView(), EaseConversationList.class);
        // With only the notice present, row 0 is the notice, which opens the messages screen
        // rather than a chat.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewFriendsMsgActivity.class.getName(), next.getComponent().getClassName());

        NewFriendsMsgActivity msgs = Robolectric.buildActivity(NewFriendsMsgActivity.class, next).setup().get();
        TestSupport.idleUntil(() -> true);
        assertTrue(texts(msgs).containsAll(Arrays.asList("未读", "小宝爸爸", "邀请你加入群组：爷爷奶奶家", "同意")));
        // Opening the messages screen marks all stored invites as read.
        assertEquals(0, new InviteMessgeDao(msgs).getUnreadMessagesCount());
        msgs.findViewById(R.id.agree).performClick();
        assertTrue(TestSupport.idleUntil(() -> "已同意".equals(((TextView) msgs.findViewById(R.id.agree)).getText().toString())));
        assertNotNull(EMClient.getInstance().groupManager().getGroup(groupId[0]));
        assertEquals(InviteMessage.InviteMesageStatus.AGREED, new InviteMessgeDao(msgs).getMessagesList().get(0).getStatus());
        // Accepting sends a join message into the group's conversation using the signed-in user's
        // nickname.
        assertEquals("小宝妈妈加入了群组", EMClient.getInstance().chatManager().getConversation(groupId[0]).getLastMessage().getText());

        // A long press on the row body opens the popup with the delete entry.
        msgs.findViewById(R.id.ll_body).performLongClick();
        latestPopup().getContentView().findViewById(R.id.tv_delete).performClick();
        assertTrue(new InviteMessgeDao(msgs).getMessagesList().isEmpty());
    }

    @Test
    public void losingTheChatConnectionElsewhereSignsOut() {
        HomeActivity home = signInHome();
        // Simulates the chat connection being dropped with this code; the app must toast, show the
        // disconnected notice, start login and finish home.
        EMClient.getInstance().connectionLost(206);
        TestSupport.idleUntil(() -> true);
        assertEquals("你的账号已经在其他设备上登录", toastText());
        assertTrue(texts(home).contains("连接不到聊天服务器"));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void theOwnerDissolvesAGroupWhereAMemberOnlyLeaves() throws Exception {
        HomeActivity home = signInHome();
        String token = SharedPreferencesHelper.getAccessToken(home);
        // A cloud token for the second account, so its group can be registered under that account.
        String otherToken = cloudCall("", "login", "{\"phone\":\"13800000002\",\"password\":\"ubao456\"}")
                .getAsJsonObject("result").get("accessToken").getAsString();

        // 10001 leaves 10002's group
        String[] theirs = new String[1];
        as("10002", () -> {
            EMGroup group = createGroup("爸爸的群");
            theirs[0] = group.getGroupId();
            // Registered at the cloud as 10002, so the group belongs to 10002 there too.
            cloudCall(otherToken, "createGroup", "{\"groupId\":\"" + theirs[0] + "\",\"groupName\":\"爸爸的群\"}");
        });
        // 10001 applies as itself, then 10002 accepts while logged in.
        EMClient.getInstance().groupManager().applyJoinToGroup(theirs[0], "小宝妈妈");
        as("10002", () -> EMClient.getInstance().groupManager().acceptApplication("10001", theirs[0]));
        GroupDetailActivity leave = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(home, GroupDetailActivity.class).putExtra("groupId", theirs[0])).setup().get();
        // A plain member gets the leave label, not the dissolve one.
        assertEquals("退出群组", ((TextView) leave.findViewById(R.id.btn_exit)).getText().toString());
        leave.findViewById(R.id.btn_exit).performClick();
        assertEquals("确定退出该群组吗？", ((TextView) latestPopup().getContentView().findViewById(R.id.tv_title)).getText().toString());
        // The cloud answers 500 while leaving; leaving must not call /deleteGroup at all, and the
        // sleep gives any late call time to be recorded.
        List<String> calls = TestSupport.cloudAnswering(500, null, () -> {
            latestPopup().getContentView().findViewById(R.id.btn_set).performClick();
            assertTrue(TestSupport.idleUntil(leave::isFinishing));
            Thread.sleep(300);
        });
        assertFalse(calls.toString(), calls.contains("/deleteGroup"));
        // Leaving also returns 1001, like the other changes made from the details screen.
        assertEquals(1001, shadowOf(leave).getResultCode());
        // Fetched from the server so the member list reflects the leave, not a cached copy.
        EMGroup kept = EMClient.getInstance().groupManager().getGroupFromServer(theirs[0]);
        assertFalse(kept.getMembers().contains("10001"));
        // The leave notice is checked as 10002, who still has the group's conversation.
        as("10002", () -> assertEquals("小宝妈妈退出了群组",
                EMClient.getInstance().chatManager().getConversation(theirs[0]).getLastMessage().getText()));
        // After only a member leaves, the group stays registered at the cloud.
        assertTrue(cloudHasGroup(theirs[0]));

        // 10001 dissolves its own group
        EMGroup mine = groupWithMember("妈妈的群");
        // Registered under 10001's own token, so dissolving it can remove it from the cloud.
        cloudCall(token, "createGroup", "{\"groupId\":\"" + mine.getGroupId() + "\",\"groupName\":\"妈妈的群\"}");
        GroupDetailActivity dissolve = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(home, GroupDetailActivity.class).putExtra("groupId", mine.getGroupId())).setup().get();
        dissolve.findViewById(R.id.btn_exit).performClick();
        assertEquals("确定解散该群组吗？", ((TextView) latestPopup().getContentView().findViewById(R.id.tv_title)).getText().toString());
        latestPopup().getContentView().findViewById(R.id.btn_set).performClick();
        assertTrue(TestSupport.idleUntil(dissolve::isFinishing));
        // Dissolving removes the group from the client at once; cloud removal follows and is
        // polled, with a failed call counted as not yet removed.
        assertNull(EMClient.getInstance().groupManager().getGroup(mine.getGroupId()));
        assertTrue(TestSupport.idleUntil(() -> {
            try {
                return !cloudHasGroup(mine.getGroupId());
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
