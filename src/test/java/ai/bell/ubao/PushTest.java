/*
 * Tests the app's push channel and the stored speaker statuses it keeps up to date, under
 * Robolectric with one CloudServer shared by all tests in the class. Some tests sign in, open the
 * HomeActivity that login starts, and have the server act for another account with cloud.call, so
 * the screen can only update from the pushed message. Other tests call BaseActivity.pushListener
 * directly with raw messages and read back the status list stored as JSON through
 * SharedPreferencesUtils. sendConnectivityChange broadcasts a network change and idles the main
 * looper. Several tests call it before the push they check, and the token test relies on the
 * refresh it sets off.
 */
package ai.bell.ubao;

import ai.bell.ubao.application.KarApplication;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.ui.AlarmClockMgActivity;
import ai.bell.ubao.ui.BaseActivity;
import ai.bell.ubao.ui.HomeActivity;
import ai.bell.ubao.ui.LoginActivity;
import ai.bell.ubao.ui.MyDeviceFragment;
import ai.bell.ubao.ui.StoryHomeFragment;
import ai.bell.ubao.util.JsonParseUtil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.unikar.karlibrary.iot.IotMessageEnum;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;
import cloud.WifiCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by every test, so binds, unbinds and alarms made here stay on the server for later
     * tests in the class.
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

    private static SharedPreferences prefs() {
        // The preferences file read here holds select_program and flushToken, which the tests read
        // and overwrite.
        return RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    /** Signs in through the sign-in screen and opens the home screen it starts. */
    private static HomeActivity signInHome() {
        // signIn returns the login screen. Its next started intent is the home screen, which is
        // built and set up here.
        LoginActivity login = TestSupport.signIn("13800000001", "ubao123");
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static void statuses(String json) {
        // Replaces the whole stored status list, so a test starts from exactly the entries it
        // writes.
        SharedPreferencesUtils.setDeviceStatus(RuntimeEnvironment.getApplication(), json);
    }

    /**
     * Parses the stored JSON again on every call, so the result reflects the latest write. The
     * index follows the order of the stored array.
     */
    private static DeviceStatusBean.DeviceStatus status(int index) {
        return JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(RuntimeEnvironment.getApplication())).get(index);
    }

    /**
     * Scans the stored list for the udid and returns null when no entry matches. Tests can
     * therefore wait for an entry to appear.
     */
    private static DeviceStatusBean.DeviceStatus status(String udid) {
        for (DeviceStatusBean.DeviceStatus status : JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(RuntimeEnvironment.getApplication()))) {
            if (udid.equals(status.getUdid())) {
                return status;
            }
        }
        return null;
    }

    @Test
    public void signInOpensTheChannelAndTheHomeTabFollowsTheSpeaker() {
        HomeActivity home = signInHome();
        // Opening the channel sends two messages, in order: first a report containing appVersion,
        // then a message with id 1007 and ka 10001.
        assertTrue(TestSupport.idleUntil(() -> cloud.pushMessages().size() >= 2));
        assertTrue(cloud.pushMessages().get(0).contains("\"appVersion\""));
        assertTrue(cloud.pushMessages().get(1).contains("\"id\":1007") && cloud.pushMessages().get(1).contains("\"ka\":10001"));
        // the cards pick the current speaker and its status is stored
        assertTrue(TestSupport.idleUntil(() -> "KAR000000001".equals(SharedPreferencesHelper.getUdId(home))
                && status("KAR000000001") != null));

        // the other phone of the family starts a track on the speaker
        cloud.call("playNew", new JsonParser().parse("{\"udid\":\"KAR000000001\",\"fID\":300001,\"albumId\":2001,"
                + "\"plType\":\"5\"}").getAsJsonObject(), "10002");
        // and the home tab shows it playing without a reload
        ImageView playState = (ImageView) home.getFragmentManager().findFragmentById(R.id.fl_home_container).getView().findViewById(R.id.iv_status);
        // The status icon must switch to the home_music_playing drawable. The program name must
        // also reach select_program in preferences.
        assertTrue(TestSupport.idleUntil(() -> playState.getDrawable() != null
                && shadowOf(playState.getDrawable()).getCreatedFromResId() == R.drawable.home_music_playing));
        assertTrue(TestSupport.idleUntil(() -> prefs().getString("select_program", "").contains("守株待兔")));
        // A change of online state pushed by the server is merged into the stored status entry for
        // that udid.
        cloud.setOnline("KAR000000001", 2);
        assertTrue(TestSupport.idleUntil(() -> status("KAR000000001").getOnline() == 2));
    }

    @Test
    public void alarmSetOnAnotherPhoneReloadsTheOpenList() {
        HomeActivity home = signInHome();
        AlarmClockMgActivity list = Robolectric.buildActivity(AlarmClockMgActivity.class,
                new Intent(home, AlarmClockMgActivity.class).putExtra("udid", "KAR000000001")).setup().get();
        // The empty-list view shows first because the speaker has no alarms yet.
        assertTrue(TestSupport.idleUntil(() -> list.findViewById(R.id.ll_alarm_no_data).getVisibility() == View.VISIBLE));
        sendConnectivityChange();
        JsonObject request = new JsonParser().parse("{\"udid\":\"KAR000000001\",\"alarm\":{\"expireTime\":"
                + "\"2030-01-01 07:00:00\",\"label\":\"起床\",\"ringAudioId\":1,\"weekList\":[1],\"repeatTimes\":0,"
                + "\"isOpen\":1}}").getAsJsonObject();
        // Adding an alarm as account "10002" must make the open list show one row without any
        // action on it.
        cloud.call("addAlarm", request, "10002");
        assertTrue(TestSupport.idleUntil(() -> ((ListView) list.findViewById(R.id.lv_alarm_content)).getAdapter().getCount() == 1));
    }

    @Test
    public void speakerUnboundOnAnotherPhoneLeavesTheCards() {
        HomeActivity home = signInHome();
        // Waits for both of the account's speakers to be shown as cards before the other phone
        // unbinds one.
        MyDeviceFragment cards = ((StoryHomeFragment) home.getFragmentManager().findFragmentById(R.id.fl_home_container)).myDeviceFragment;
        assertTrue(TestSupport.idleUntil(() -> cards.devInfoList != null && cards.devInfoList.size() == 2));
        sendConnectivityChange();
        // the screen's own loads end first, so that only the push can reload the cards
        long settled = System.currentTimeMillis() + 1500;
        // The result is ignored; the call only lets about 1.5 seconds of work run.
        TestSupport.idleUntil(() -> System.currentTimeMillis() > settled);
        // Unbinding KAR000000002 through the server must drop the card count from two to one.
        cloud.call("geUbindDevice", new JsonParser().parse("{\"udid\":\"KAR000000002\"}").getAsJsonObject(), "10001");
        assertTrue(TestSupport.idleUntil(() -> cards.devInfoList != null && cards.devInfoList.size() == 1));
    }

    @Test
    public void cardsHoldEveryBatchOfTwoHundredAndOneSpeakers() {
        // the second account's KAR000000001 and 200 more: device info comes in three batches
        for (int i = 0; i < 200; i++) {
            // The pattern gives udids from KAR900000000 to KAR900000199. For example, i = 7 gives
            // KAR900000007, which cannot clash with the KAR0 speakers.
            String udid = String.format("KAR9%08d", i);
            WifiCloud.speakerOnline(cloud, udid, "ubao_speaker_key", "10002", "UbaoHome");
            cloud.call("bindDevice", new JsonParser().parse("{\"udid\":\"" + udid + "\"}").getAsJsonObject(), "10002");
        }
        // the binds' pushes are taken first, so that only the screen loads the cards
        String token = cloud.call("login", new JsonParser().parse("{\"phone\":\"13800000002\",\"password\":\"ubao456\"}")
                .getAsJsonObject(), null).getAsJsonObject("result").get("accessToken").getAsString();
        cloud.call("push/poll", new JsonParser().parse("{\"token\":\"" + token + "\"}").getAsJsonObject(), null);
        LoginActivity login = TestSupport.signIn("13800000002", "ubao456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        MyDeviceFragment cards = ((StoryHomeFragment) home.getFragmentManager().findFragmentById(R.id.fl_home_container)).myDeviceFragment;
        // All 201 speakers must end up in devInfoList, not only those of the first batch.
        assertTrue(TestSupport.idleUntil(() -> cards.devInfoList != null && cards.devInfoList.size() == 201));
    }

    @Test
    public void badTokenIsRefreshedWhileTheRefreshTokenIsValidElseSignsOut() {
        HomeActivity home = signInHome();
        String good = SharedPreferencesHelper.getAccessToken(home);
        // Storing "expired" makes the next authenticated request fail. The connectivity change
        // sets off such a request, and a new token then replaces it.
        SharedPreferencesHelper.setAccessToken(home, "expired");
        sendConnectivityChange();
        assertTrue(TestSupport.idleUntil(() -> !"expired".equals(SharedPreferencesHelper.getAccessToken(home))));
        // The refreshed token also differs from the one login stored.
        assertNotEquals(good, SharedPreferencesHelper.getAccessToken(home));

        // With an unknown refresh token, a disconnect with reason "token_error" cannot refresh.
        // The app starts HomeActivity with the logout extra set to true.
        prefs().edit().putString("flushToken", "unknown").commit();
        SharedPreferencesHelper.setAccessToken(home, "expired");
        home.pushListener.onChannelDisConnected("token_error");
        // The result is ignored here; the assertions on the started intent that follow decide the
        // test.
        TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent logout = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), logout.getComponent().getClassName());
        assertTrue(logout.getBooleanExtra("logout", false));
    }

    @Test
    public void aChannelOpenedWithNoAccountStoredSendsTheDeviceReportAlone() {
        BaseActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int sent = cloud.pushMessages().size();
        // On the login screen no account is stored, so opening the channel must send the
        // appVersion report and nothing else. The count check makes sure exactly one message was
        // added.
        login.pushListener.onChannelConnected();
        assertTrue(TestSupport.idleUntil(() -> cloud.pushMessages().size() > sent));
        assertTrue(cloud.pushMessages().get(sent).contains("\"appVersion\""));
        assertEquals(sent + 1, cloud.pushMessages().size());
    }

    @Test
    public void networkWatcherReportsTheConnectionType() {
        List<Integer> states = new ArrayList<>();
        // Collects every state the application reports to its network listeners.
        KarApplication.getInstance().addOnNetWorkChangeListener(states::add);
        sendConnectivityChange();
        int type = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo().getType();
        // The expected value comes from the emulated active network. A Wi-Fi type expects
        // NETWORK_WIFI, and any other type expects NETWORK_MOBILE.
        assertEquals(type == ConnectivityManager.TYPE_WIFI ? KarApplication.NETWORK_WIFI : KarApplication.NETWORK_MOBILE, (int) states.get(0));
    }

    @Test
    public void leavingHomeClosesEveryScreen() {
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Back on the home screen must also finish a screen opened before it. The looper is idled
        // so queued work runs before the checks.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void messagesUpdateStoredStatusesAsWritten() {
        BaseActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SharedPreferencesHelper.setUdId(activity, "A");
        // A is the current speaker and sits at index 0, and B sits at index 1. Both start online 1
        // and playing 2.
        statuses("[{\"udid\":\"A\",\"online\":1,\"playing\":2},{\"udid\":\"B\",\"online\":1,\"playing\":2}]");

        // a batch is merged by udid; only 1005 entries change the online flag
        receive(activity, "[{\"id\":1005,\"udid\":\"B\",\"status\":2},{\"id\":1006,\"udid\":\"A\",\"status\":2}]");
        // Only the 1005 entry changed an online flag, setting B to 2. The 1006 entry with status 2
        // left A at online 1.
        assertEquals(1, status(0).getOnline());
        assertEquals(2, status(1).getOnline());

        // 1006: 1 plays, 2 and 4 stop, 3 sets online
        receive(activity, "{\"id\":1006,\"udid\":\"A\",\"status\":1}");
        assertEquals(1, status(0).getPlaying());
        // Status 4 stops playback, so playing returns to 2, as status 2 would.
        receive(activity, "{\"id\":1006,\"udid\":\"A\",\"status\":4}");
        assertEquals(2, status(0).getPlaying());
        receive(activity, "{\"id\":1006,\"udid\":\"B\",\"status\":3}");
        assertEquals(1, status(1).getOnline());

        // 1003 is kept only for the current speaker
        receive(activity, "{\"id\":1003,\"udid\":\"B\",\"name\":\"其他\",\"artist\":\"x\",\"fileID\":1}");
        assertEquals("", prefs().getString("select_program", ""));
        receive(activity, "{\"id\":1003,\"udid\":\"A\",\"name\":\"睡前故事\",\"artist\":\"y\",\"fileID\":7}");
        assertTrue(prefs().getString("select_program", "").contains("睡前故事"));

        // an unparsable message is treated as a batch and leaves the statuses as they are
        String before = SharedPreferencesUtils.getDeviceStatus(activity);
        receive(activity, "not json");
        assertEquals(before, SharedPreferencesUtils.getDeviceStatus(activity));
    }

    private static void receive(BaseActivity activity, String msg) {
        // Feeds the message straight into the listener with IotMessageEnum.NONE and a null second
        // argument, as if it had arrived from the channel.
        activity.pushListener.onReceivedMsg(IotMessageEnum.NONE, null, msg);
    }

    private static void sendConnectivityChange() {
        // The broadcast reaches the registered receivers only once the main looper runs, so idling
        // is needed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
