/*
 * Robolectric tests that drive the account screens (the account tab, profile editing, email
 * binding, password change and reset, sign-out and the about screen) against one CloudServer. The
 * server is started once for the whole class and shared by every test. Screens are built by hand
 * from the intents their parents started, and background replies are awaited by polling the main
 * looper. Results are checked both on screen and in the fields the cloud now stores, which
 * UserCenterCloud reads. Passwords change during some tests, so sign-ins read the current password
 * from the cloud instead of assuming a fixed one.
 */
package ai.bell.ubao;

import ai.bell.ubao.ui.AboutActivity;
import ai.bell.ubao.ui.BindEmailActivity;
import ai.bell.ubao.ui.HomeActivity;
import ai.bell.ubao.ui.LoginActivity;
import ai.bell.ubao.ui.ResetPasswordActivity;
import ai.bell.ubao.ui.SystemMessageActivity;
import ai.bell.ubao.ui.UserInfoActivity;
import ai.bell.ubao.util.UserInfoUtils;
import ai.bell.ubao.util.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;
import cloud.UserCenterCloud;

import static ai.bell.ubao.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Accounts the cloud knows. Both are signed into, and both may have their password changed by
     * a test.
     */
    private static final String MAMA = "13800000001";
    private static final String BABA = "13800000002";

    /**
     * Shared by every test in the class, so a field one test changes is still changed for the
     * tests that run after it.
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

    /**
     * The app's preferences file, where the session token, its timestamp and the cached user info
     * are kept.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due, without waiting in
     * real time.
     */
    private static void passTime(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Signs in on the sign-in screen (with the password the cloud holds now) and asserts the home screen opens. */
    private static void signIn(String phone, String password) {
        // Fails unless the sign-in screen starts another activity within the polling limit.
        LoginActivity login = TestSupport.signIn(phone, password);
        // getNextStartedActivity also takes that intent off the queue, so later checks on the same
        // screen see only newer starts.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in, opens the home screen on its account tab and waits for the nickname. */
    private static ActivityController<HomeActivity> accountTab(String phone) {
        // The password is read from the cloud at call time, so this still works after another test
        // has changed it.
        signIn(phone, UserCenterCloud.userField(cloud, phone, "password"));
        // A fresh home screen is built rather than the one sign-in started, because that intent
        // was only recorded.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.tv_tab_user).performClick();
        // The nickname view exists only once the account tab's layout is attached, so it is
        // checked for null before its text is read.
        assertTrue(TestSupport.idleUntil(() -> controller.get().findViewById(R.id.text_user_nickname) != null
                && text(controller.get(), R.id.text_user_nickname).length() > 0));
        return controller;
    }

    /** Clicks a row of the account tab and builds the screen it starts. */
    private static <T extends Activity> T open(HomeActivity home, int row, Class<T> screen) {
        // The row is searched inside the home container, so it must belong to the account tab
        // currently shown there.
        home.findViewById(R.id.fl_home_container).findViewById(row).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Waits for the progress popup to show this result, and for the two seconds it stays. */
    private static void awaitResult(String result) {
        // Polls until the popup's result text is visible and equal to the expected text. A result
        // from an earlier step does not count, because the text must match exactly.
        assertTrue(TestSupport.idleUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            TextView text = popup == null ? null : (TextView) popup.getContentView().findViewById(R.id.text_result);
            return text != null && text.getVisibility() == View.VISIBLE && result.equals(text.getText().toString());
        }));
        // Lets the popup's two-second display finish, so whatever the screen does once it closes,
        // such as finishing, has run before the test checks it.
        passTime(2);
    }

    /** Asks for a code on the password screen and returns the one the cloud sent. */
    private static String requestCode(ResetPasswordActivity reset, String phone) {
        reset.findViewById(R.id.btn_get_code).performClick();
        // The sent-code toast appears only after the cloud has answered, so the code is read from
        // the cloud only once it exists.
        assertTrue(TestSupport.idleUntil(() -> "验证码已发送".equals(toastText())));
        return UserCenterCloud.sentCode(cloud, phone);
    }

    @Test
    public void accountTabShowsTheProfileFetchedFromTheCloud() {
        signIn(MAMA, UserCenterCloud.userField(cloud, MAMA, "password"));
        // Empties the cached profile, so the tab can only show the nickname by fetching it from
        // the cloud.
        prefs().edit().putString("userinfo", "").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_tab_user).performClick();
        assertTrue(TestSupport.idleUntil(() -> home.findViewById(R.id.text_user_nickname) != null
                && text(home, R.id.text_user_nickname).equals(UserCenterCloud.userField(cloud, MAMA, "nickName"))));
        assertEquals("账号：" + MAMA, text(home, R.id.text_user_phonenum));
        assertEquals("女生", text(home, R.id.tv_sex));
        String[] birthday = UserCenterCloud.userField(cloud, MAMA, "birthday").split("-");
        // A stored birthday such as "2015-01-25" splits into month "01" and day "25", which the
        // tab shows as "01.25".
        assertEquals(birthday[1] + "." + birthday[2], text(home, R.id.tv_birthday));
        // The star sign is checked with the same month and day as numbers, so "01" and "25" become
        // getStarName(1, 25).
        assertEquals(Utils.getStarName(Integer.parseInt(birthday[1]), Integer.parseInt(birthday[2])), text(home, R.id.tv_constellation));
        // The fetched profile is also written to the user info cache, and the cloud gives this
        // account the number "10001".
        assertEquals("10001", UserInfoUtils.getUserInfo(home).getKarAccount());
    }

    @Test
    public void changingThePasswordSignsOutAndTheNewOneSignsIn() {
        ActivityController<HomeActivity> controller = accountTab(MAMA);
        HomeActivity home = controller.get();
        // The change-password row is clicked on the home activity directly, because the intent is
        // kept so that its result can be handed back at the later receiveResult call.
        home.findViewById(R.id.rl_change_password).performClick();
        Intent change = shadowOf(home).getNextStartedActivity();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, change).setup().get();
        assertEquals("修改密码", text(reset, R.id.text_title));
        assertEquals(MAMA, text(reset, R.id.edit_account));
        // When changing a password, the account is fixed to the signed-in number and cannot be
        // edited.
        assertFalse(reset.findViewById(R.id.edit_account).isEnabled());

        type(reset, R.id.edit_code, requestCode(reset, MAMA));
        type(reset, R.id.edit_password, "mama2024");
        reset.findViewById(R.id.btn_reset_passwd).performClick();
        awaitResult("密码修改成功");
        assertEquals("mama2024", UserCenterCloud.userField(cloud, MAMA, "password"));
        assertTrue(reset.isFinishing());
        // Result code 1001 tells the home screen the password changed. The reset screen also
        // starts sign-in itself.
        assertEquals(1001, shadowOf(reset).getResultCode());
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // Delivers the reset screen's 1001 to the home screen under the same intent, as the system
        // would. In response, the home screen starts sign-in with the user name shown.
        shadowOf(home).receiveResult(change, 1001, null);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("show_user_name", false));
        signIn(MAMA, "mama2024");
    }

    @Test
    public void forgottenPasswordIsResetFromTheSignInScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_account, BABA);
        login.findViewById(R.id.text_forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Type 0 selects the reset mode of the shared password screen. The -1 default makes a
        // missing extra fail.
        assertEquals(0, next.getIntExtra("type", -1));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        assertEquals("重置密码", text(reset, R.id.text_title));
        assertEquals(BABA, text(reset, R.id.edit_account));
        // its background video plays
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each media player the screen creates is recorded in order, so index 0 is the first video
        // player and index 1 the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Gives every source a one-second duration, so the shadow player can prepare and start
        // instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        reset.surfaceChanged(((SurfaceView) reset.findViewById(R.id.surface)).getHolder(), 0, 320, 220);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // a second surface change releases the first player before the next one plays
        reset.surfaceChanged(((SurfaceView) reset.findViewById(R.id.surface)).getHolder(), 0, 640, 440);
        // The first player must be released (END) before the second starts, or two players would
        // hold the surface at once.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // The account came from the intent, so the get-code button is enabled already.
        assertTrue(reset.findViewById(R.id.btn_get_code).isEnabled());

        // the area code list: open it and pick +886, then +86 again
        reset.findViewById(R.id.rl_zone_description).performClick();
        ListView list = (ListView) reset.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 1 of the area code list holds +886. Picking it sets the shown code and hides the
        // list again.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("+886", text(reset, R.id.tv_zone_description_num));
        assertEquals(View.GONE, list.getVisibility());
        reset.findViewById(R.id.rl_zone_description).performClick();
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("+86", text(reset, R.id.tv_zone_description_num));

        // The code the cloud sent for this number is typed back, so the reset only succeeds if the
        // cloud matches the two.
        type(reset, R.id.edit_code, requestCode(reset, BABA));
        type(reset, R.id.edit_password, "baba2024");
        reset.findViewById(R.id.btn_reset_passwd).performClick();
        awaitResult("密码重置成功");
        assertEquals("baba2024", UserCenterCloud.userField(cloud, BABA, "password"));
        assertTrue(reset.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        signIn(BABA, "baba2024");
    }

    @Test
    public void signOutAfterConfirmClearsTheSession() {
        HomeActivity home = accountTab(MAMA).get();
        SharedPreferencesUtils.setUserUdid(home, "[{\"udid\":\"KAR000000001\"}]");
        home.findViewById(R.id.btn_log_out).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("确定退出登录吗？", ((TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString());
        // The confirm button of the sign-out popup. Every check that follows depends on it having
        // been clicked.
        popup.getContentView().findViewById(R.id.btn_set).performClick();

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("show_user_name", false));
        assertTrue(home.isFinishing());
        // Sign-out leaves an empty token and a zero timestamp, rather than removing the keys. The
        // defaults of null and -1 would reveal a removed key.
        assertEquals("", prefs().getString("flushToken", null));
        assertEquals(0, prefs().getLong("flushToken_timestamp", -1));
        assertNull(UserInfoUtils.getUserInfo(home).getKarAccount());
        assertEquals("", SharedPreferencesUtils.getUserUdid(home));
        // The chat client reports no current user, so its session ended together with the app's.
        assertNull(EMClient.getInstance().getCurrentUser());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The sign-in screen, started with show_user_name, fills in the number of the account that
        // just signed out.
        assertEquals(MAMA, text(again, R.id.edit_account));
    }

    @Test
    public void editedProfileIsSavedAndShownOnTheAccountTab() throws Exception {
        ActivityController<HomeActivity> controller = accountTab(BABA);
        UserInfoActivity info = open(controller.get(), R.id.rl_user_info, UserInfoActivity.class);

        info.findViewById(R.id.rl_nickname).performClick();
        AlertDialog nickname = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nickname).getView()).setText("大宝爸爸");
        nickname.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> text(info, R.id.tv_nickname).equals("大宝爸爸")));

        info.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 0 is January and the field shows
        // "2015-01-25".
        date.updateDate(2015, 0, 25);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> text(info, R.id.tv_birthday).equals("2015-01-25")));

        // A small temporary file stands in as the picked image. Its bytes only need to be
        // uploadable.
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        info.findViewById(R.id.rl_avatar).performClick();
        // Answers the image picker that the avatar row started with RESULT_OK and the file's URI,
        // as a gallery app would.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Waits until the cloud holds a non-empty avatar address and the local user info cache
        // stores that same address.
        assertTrue(TestSupport.idleUntil(() -> UserCenterCloud.userField(cloud, BABA, "avatarURL").length() > 0
                && UserCenterCloud.userField(cloud, BABA, "avatarURL").equals(UserInfoUtils.getUserInfo(info).getAvatarURL())));

        // Pausing and resuming makes the account tab reload, so it must show the edited profile
        // saved by the other screen.
        controller.pause().resume();
        assertEquals("大宝爸爸", text(controller.get(), R.id.text_user_nickname));
        assertEquals("01.25", text(controller.get(), R.id.tv_birthday));
        // January 25 is checked against the star sign's boundary test below, where getStarName(1,
        // 20) gives this same text.
        assertEquals("水瓶座", text(controller.get(), R.id.tv_constellation));
    }

    @Test
    public void emailIsCheckedAndBound() {
        BindEmailActivity bind = open(accountTab(MAMA).get(), R.id.rl_bind_email, BindEmailActivity.class);
        type(bind, R.id.edit_email, "mama@example");
        bind.findViewById(R.id.btn_bind).performClick();
        // "mama@example" has no dot after the @. The toast is checked at once, with no idling, so
        // this check runs before any request is sent.
        assertEquals("邮箱格式不正确", toastText());

        type(bind, R.id.edit_email, "mama@example.com");
        bind.findViewById(R.id.btn_bind).performClick();
        awaitResult("邮箱绑定成功");
        // Binding succeeds only after the cloud has stored the address exactly as it was typed.
        assertEquals("mama@example.com", UserCenterCloud.userField(cloud, MAMA, "email"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOffersANewerOne() throws Exception {
        AboutActivity about = open(accountTab(MAMA).get(), R.id.rl_about_me, AboutActivity.class);
        assertEquals("版本 1.0", text(about, R.id.tv_version));

        // the cloud holds the app's own version: nothing to update
        about.findViewById(R.id.rl_update).performClick();
        // Polls because the update dialog appears only after the cloud has answered the version
        // query.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("没有新的更新版本?", ((TextView) none.findViewById(R.id.dialog_promote1)).getText().toString());
        none.findViewById(R.id.cancel).performClick();

        byte[] apk = new byte[20000];
        // Publishes version "2" with a 20000-byte package, so the app's version 1.0 is now older
        // and an update is offered.
        UserCenterCloud.release(cloud, "YOUR_APP_KEY", "2", "修复了一些问题", apk);
        about.findViewById(R.id.rl_update).performClick();
        // The first dialog is still the latest until a new one opens, so the test waits for a
        // different instance.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != none));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("有新的更新版本，确定更新吗？", ((TextView) update.findViewById(R.id.dialog_promote1)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) update.findViewById(R.id.dialog_promote2)).getText().toString());
        update.findViewById(R.id.ok).performClick();
        // Confirming the update at once replaces the dialog with a download progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);

        assertTrue(TestSupport.idleUntil(() -> shadowOf(about).peekNextStartedActivity() != null));
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The viewed file must be exactly 20000 bytes, which shows the whole package was
        // downloaded before install was offered.
        assertEquals(apk.length, new File(install.getData().getPath()).length());
    }

    @Test
    public void systemMessagesRowStaysHiddenButItsScreenOpens() {
        HomeActivity home = accountTab(MAMA).get();
        View mail = home.findViewById(R.id.fl_home_container).findViewById(R.id.img_right);
        // The row is hidden, but performClick still runs its listener, so its screen can be opened
        // even though a user cannot see it.
        assertEquals(View.GONE, mail.getVisibility());
        SystemMessageActivity messages = open(home, R.id.img_right, SystemMessageActivity.class);
        assertEquals("系统消息", text(messages, R.id.text_title));
    }

    @Test
    public void phoneNumberCodeAndPasswordAreChecked() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        View getCode = reset.findViewById(R.id.btn_get_code);
        // With no account typed, the button is disabled. performClick still runs the listener,
        // which reports the empty number.
        assertFalse(getCode.isEnabled());
        getCode.performClick();
        assertEquals("手机号不能为空", toastText());
        // Any text enables the button. "2380000" has seven digits, so it fails the format check
        // without calling the cloud.
        type(reset, R.id.edit_account, "2380000");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertEquals("手机号格式不正确", toastText());
        type(reset, R.id.edit_account, "13900000009");
        getCode.performClick();
        // A well-formed number that is not registered is refused by the cloud, so this toast
        // arrives asynchronously.
        assertTrue(TestSupport.idleUntil(() -> "该手机号未注册".equals(toastText())));

        // the reset button waits for an account, a code of 4 and a password of 6 characters
        type(reset, R.id.edit_account, MAMA);
        type(reset, R.id.edit_code, "123");
        type(reset, R.id.edit_password, "abcdef");
        assertFalse(reset.findViewById(R.id.btn_reset_passwd).isEnabled());
        type(reset, R.id.edit_code, "1234");
        assertTrue(reset.findViewById(R.id.btn_reset_passwd).isEnabled());
        // The leading space is caught locally, and the toast is shown before any request.
        type(reset, R.id.edit_password, " abcdef");
        reset.findViewById(R.id.btn_reset_passwd).performClick();
        assertEquals("密码中不可出现空格，请重新填写", toastText());
        type(reset, R.id.edit_password, "abcdef");
        reset.findViewById(R.id.btn_reset_passwd).performClick();
        // "1234" was never sent by the cloud for this number, so the cloud rejects it.
        assertTrue(TestSupport.idleUntil(() -> "验证码错误".equals(toastText())));
    }

    @Test
    public void codeButtonCountsDownAndIsEnabledAgainAtTheEnd() {
        // The phone_num extra fills in the account, so the code can be requested without typing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class).putExtra("phone_num", BABA);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        requestCode(reset, BABA);
        TextView getCode = (TextView) reset.findViewById(R.id.btn_get_code);
        assertFalse(getCode.isEnabled());
        // While counting down, the button is disabled and its text ends with the remaining-seconds
        // suffix.
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        // 61 seconds of looper time let the whole countdown run out, and the button returns to its
        // idle text.
        passTime(61);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void starSignFollowsTheBirthday() {
        // Each pair checks a boundary day: January 19 and 20, May 20 and 21, December 21 and 22.
        assertEquals("摩羯座", Utils.getStarName(1, 19));
        assertEquals("水瓶座", Utils.getStarName(1, 20));
        assertEquals("金牛座", Utils.getStarName(5, 20));
        assertEquals("双子座", Utils.getStarName(5, 21));
        assertEquals("射手座", Utils.getStarName(12, 21));
        assertEquals("摩羯座", Utils.getStarName(12, 22));
        // December 31 and January 1 give the same sign, so the sign that spans the turn of the
        // year wraps correctly.
        assertEquals(Utils.getStar(1, 1), Utils.getStar(12, 31));
        assertTrue(Utils.getStar(5, 20) != Utils.getStar(5, 21));
    }
}
