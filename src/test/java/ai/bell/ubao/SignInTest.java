/*
 * Robolectric tests of signing in and out, with one CloudServer started before the class and
 * stopped after it. Each test drives LoginActivity or HomeActivity through its views, then checks
 * the activity that was started, any toast, and the shared preferences file "karrobot_shared". The
 * session is read both through SharedPreferencesHelper and through the raw preference keys, so the
 * tests also pin the key names the app writes. The logout test writes a session straight into the
 * preferences instead of signing in.
 */
package ai.bell.ubao;

import ai.bell.ubao.application.KarApplication;
import ai.bell.ubao.ui.HomeActivity;
import ai.bell.ubao.ui.LoginActivity;
import ai.bell.ubao.util.JsonParseUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudServer;

import static ai.bell.ubao.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * One server shared by every test in the class: it is created and started once before the
     * first test and stopped after the last, so its state carries from test to test.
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
     * Must name the same private file the app writes its session to; under any other name every
     * read below would just return its default.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    private static LoginActivity signIn(String phone, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        // The click only starts sign-in and the outcome arrives later, so callers wait before they
        // assert anything about it.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void appStartsOnTheSignInScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KarApplication);
        // Resolves a MAIN/LAUNCHER intent limited to this package to check which activity the
        // manifest makes the launcher; get(0) needs at least one match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ai.bell.ubao");
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void signInOpensHomeAndStoresTheSession() {
        LoginActivity login = signIn("13800000001", "ubao123");
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10001", SharedPreferencesHelper.getAccountId(login));
        assertTrue(!SharedPreferencesHelper.getAccessToken(login).isEmpty());
        // The stored token timestamp lies in the future, so right after sign-in it must exceed the
        // current time.
        assertTrue(prefs().getLong("flushToken_timestamp", 0) > System.currentTimeMillis());
        assertEquals("13800000001", prefs().getString("phone_num", ""));
        assertTrue(prefs().getString("userinfo", "").contains("小宝妈妈"));

        // a stored, valid session goes straight on to the home screen
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // There is no click and no wait here: the new LoginActivity starts HomeActivity by itself
        // because the session saved above is still valid.
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theShellsTitleBarShowsOnlyOverTheTabWithoutItsOwn() {
        LoginActivity login = signIn("13800000001", "ubao123");
        // HomeActivity is built from the intent that sign-in queued, so the home screen starts as
        // it would after a real sign-in.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(home.findViewById(R.id.include_head).isShown());
        home.findViewById(R.id.tv_tab_chat).performClick();
        assertFalse(home.findViewById(R.id.include_head).isShown());
        home.findViewById(R.id.tv_tab_user).performClick();
        assertFalse(home.findViewById(R.id.include_head).isShown());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity noPhone = signIn("", "ubao123");
        // The condition is never true, so the call only lets queued work run for as long as
        // idleUntil waits; its false result is ignored.
        TestSupport.idleUntil(() -> false);
        assertEquals("手机号不能为空", toastText());
        assertNull(shadowOf(noPhone).getNextStartedActivity());

        LoginActivity noPassword = signIn("13800000001", "");
        TestSupport.idleUntil(() -> false);
        assertEquals("密码不能为空", toastText());
        assertNull(shadowOf(noPassword).getNextStartedActivity());

        // The wrong password is refused only after the server answers, so this toast must be
        // waited for, unlike the two empty-field toasts.
        LoginActivity wrong = signIn("13800000001", "wrong");
        assertTrue(TestSupport.idleUntil(() -> "账号或密码错误".equals(toastText())));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // A failed sign-in stores no token; the helper answers an empty string here, not null.
        assertEquals("", SharedPreferencesHelper.getAccessToken(wrong));
    }

    @Test
    public void logoutClearsTheSessionAndOpensSignIn() {
        // Seeds a session by hand: a token that stays valid for another minute, a user and a phone
        // number. commit() writes synchronously, so HomeActivity sees these values at once.
        prefs().edit().putString("flushToken", "t").putLong("flushToken_timestamp", System.currentTimeMillis() + 60000)
                .putString("userinfo", "{\"nickName\":\"x\"}").putString("phone_num", "13800000001").commit();
        // The boolean extra "logout" makes HomeActivity sign out while it is being created.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("logout", true)).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Logout blanks the keys instead of removing them: the token becomes "", the timestamp 0
        // and the user "{}". A removed key would return the defaults passed here, null, -1 and "".
        assertEquals("", prefs().getString("flushToken", null));
        assertEquals(0, prefs().getLong("flushToken_timestamp", -1));
        assertEquals("{}", prefs().getString("userinfo", ""));
    }

    @Test
    public void jsonParseUtilAnswersNullForEmptyOrBrokenJson() {
        // An empty or malformed input yields null instead of throwing, for both the object and the
        // device-status array parsers.
        assertNull(JsonParseUtil.json2Object("", ai.bell.ubao.model.UserInfo.class));
        assertNull(JsonParseUtil.json2Object("not json", ai.bell.ubao.model.UserInfo.class));
        assertNull(JsonParseUtil.json2DeviceStatusArray("{broken"));
    }
}
