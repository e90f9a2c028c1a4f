/*
 * Drives the speaker's settings page, DeviceInfoActivity, under Robolectric against one
 * CloudServer that is started before the first test and stopped after the last. Every test goes
 * through open(), which signs in through LoginActivity only when no access token is stored, builds
 * the page from an intent carrying the udid, device appkey and optional from extra, and waits for
 * the nickname to arrive. Tests then click views and read the popups, toasts and started intents
 * through Robolectric shadows. They check the result the page hands back, 1001 with edit_udid, and
 * the server's copy of the speaker through DeviceCloud.
 */
package ai.bell.ubao;

import ai.bell.ubao.ui.BindUserManageActivity;
import ai.bell.ubao.ui.DeviceDetailInfoActivity;
import ai.bell.ubao.ui.DeviceInfoActivity;
import ai.bell.ubao.ui.LoginActivity;
import ai.bell.ubao.ui.TtsChangeActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import cloud.DeviceCloud;

import static ai.bell.ubao.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speaker's page (M1 to M5).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    /**
     * One server instance serves every test in the class, so a test that changes a speaker on it
     * must put the value back. sleepTimeIsPicked... does this with sleepIdleTime at its end.
     */
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudServer();
        cloud.start();
    }

    @AfterClass
    public static void stopCloud() {
        // Runs once, after the last test of the class.
        cloud.stop();
    }

    /**
     * Returns the page only once its nickname field is filled. A blank nickname means the device
     * info has not loaded, so assertions made earlier would read empty views.
     */
    private static DeviceInfoActivity open(String udid, String from) {
        // Sign-in is skipped when a token is already stored, so a test that has set up its own
        // session keeps it.
        if (SharedPreferencesHelper.getAccessToken(RuntimeEnvironment.getApplication()).isEmpty()) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.edit_account)).setText("13800000001");
            ((EditText) login.findViewById(R.id.edit_password)).setText("ubao123");
            // Signing in is asynchronous. The assertion passes only once the login screen has
            // started its next activity.
            login.findViewById(R.id.btn_login).performClick();
            assertTrue(TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
            // Takes the started intent off Robolectric's shared list of started activities. Later
            // getNextStartedActivity calls on the page then return the page's own intents, not the
            // home screen that login opened.
            shadowOf(login).getNextStartedActivity();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("udid", udid).putExtra("dAppkey", "ubao_speaker_key").putExtra("from", from);
        DeviceInfoActivity page = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        // The nickname is the signal that the speaker's info request has completed.
        assertTrue(TestSupport.idleUntil(() -> !text(page, R.id.edit_device_nick_name).isEmpty()));
        return page;
    }

    /** The first speaker's status has arrived once its battery shows. */
    private static void waitForStatus(DeviceInfoActivity page) {
        // Status arrives separately from the info that open() waits for. The battery line showing
        // 80% is the value the server reports for KAR000000001, so tests that read status views
        // wait for it first.
        assertTrue(TestSupport.idleUntil(() -> text(page, R.id.tv_battery).equals("电量\n剩余80%")));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the most recent popup from the application shadow. Comparing the returned object
     * before and after a click shows whether a new popup was created.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Runs the main looper's delayed tasks too (the result popups close after two seconds). */
    private static boolean waitUntil(BooleanSupplier condition) {
        // TestSupport.idleUntil only reports whether the condition came true. This wrapper also
        // moves the main looper's clock forward before each check.
        return TestSupport.idleUntil(() -> {
            // Each check advances the clock by 500 ms, so a popup that closes after two seconds is
            // gone by about the fourth check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void pageShowsTheSpeakersInfoAndStatus() {
        DeviceInfoActivity page = open("KAR000000001", null);
        waitForStatus(page);
        assertEquals("客厅的优宝", text(page, R.id.edit_device_nick_name));
        assertEquals("设备管理", text(page, R.id.text_title));
        // The 80% battery maps to the icon_orientation_battery8 resource. getCreatedFromResId
        // shows which drawable the page set.
        assertEquals(R.drawable.icon_orientation_battery8,
                shadowOf(((ImageView) page.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());
        assertEquals("存储卡（7.4G）3.2G可用", text(page, R.id.tv_sd));

        // The cover row opens the detail screen and passes the nickname under the key user_name.
        page.findViewById(R.id.rl_modify_cover).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(DeviceDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("客厅的优宝", detail.getStringExtra("user_name"));

        // The bind-user row opens the user management screen for the same udid.
        page.findViewById(R.id.rl_bind_user_manage).performClick();
        Intent users = shadowOf(page).getNextStartedActivity();
        assertEquals(BindUserManageActivity.class.getName(), users.getComponent().getClassName());
        assertEquals("KAR000000001", users.getStringExtra("udid"));
    }

    @Test
    public void confirmingTheInfoShowsSuccessAndHandsBack1001() {
        DeviceInfoActivity page = open("KAR000000001", null);
        // Confirming shows a success popup and finishes with result 1001. waitUntil advances the
        // clock so the delayed finish can run.
        page.findViewById(R.id.btn_complete).performClick();
        assertTrue(waitUntil(page::isFinishing));
        assertEquals(1001, shadowOf(page).getResultCode());
        assertEquals("KAR000000001", shadowOf(page).getResultIntent().getStringExtra("edit_udid"));
    }

    @Test
    public void unbindClearsTheStoredSpeakerAndHandsBack1001() {
        // Stores KAR000000002 as the current speaker and as the only entry in the user's speaker
        // list. The assertions after unbinding can then show that the page cleared all three
        // values.
        SharedPreferencesHelper.setUdId(RuntimeEnvironment.getApplication(), "KAR000000002");
        SharedPreferencesHelper.setDeviceAppkey(RuntimeEnvironment.getApplication(), "ubao_speaker_key");
        SharedPreferencesUtils.setUserUdid(RuntimeEnvironment.getApplication(),
                "[{\"udid\":\"KAR000000002\",\"dAppkey\":\"ubao_speaker_key\"}]");
        DeviceInfoActivity page = open("KAR000000002", null);
        page.findViewById(R.id.rl_ubind).performClick();
        // Unbinding first asks for confirmation in a popup. btn_set is the confirm button in that
        // popup.
        View dialog = latestPopup().getContentView();
        assertEquals("确定解除绑定该设备吗？", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_set).performClick();

        assertTrue(waitUntil(page::isFinishing));
        assertEquals(1001, shadowOf(page).getResultCode());
        // All three stored values become empty strings, and the server's user list for the speaker
        // becomes an empty JSON array.
        assertEquals("", SharedPreferencesHelper.getUdId(page));
        assertEquals("", SharedPreferencesHelper.getDeviceAppkey(page));
        assertEquals("", SharedPreferencesUtils.getUserUdid(page));
        assertEquals("[]", DeviceCloud.speaker(cloud, "KAR000000002").get("users").toString());
    }

    @Test
    public void sleepTimeIsPickedFromTheBottomPopupUnlessTheSpeakerHasNone() {
        DeviceInfoActivity page = open("KAR000000001", null);
        waitForStatus(page);
        // Opens the bottom popup with six sleep times. Row 3 carries the selected icon because it
        // matches the speaker's current 30 minutes.
        page.findViewById(R.id.rl_device_sleep).performClick();
        ListView times = latestPopup().getContentView().findViewById(R.id.lv_time);
        assertEquals(6, times.getAdapter().getCount());
        // the speaker's 30 minutes are marked
        ImageView mark = times.getAdapter().getView(3, null, times).findViewById(R.id.iv_select);
        assertEquals(R.drawable.device_icon_select2, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // Clicking row 1 sends the new time to the server. The assertion passes once the server's
        // sleepIdleTime reads "10".
        times.getAdapter().getView(1, null, times).findViewById(R.id.rl_info).performClick();
        assertTrue(TestSupport.idleUntil(() -> DeviceCloud.speaker(cloud, "KAR000000001").get("sleepIdleTime").getAsString().equals("10")));

        // When the speaker reports -2, a freshly opened page shows an unsupported-feature toast
        // instead of a popup. The latest popup is still the earlier one, which the identity check
        // confirms.
        DeviceCloud.speakerReports(cloud, "KAR000000001", "sleepIdleTime", "-2");
        DeviceInfoActivity without = open("KAR000000001", null);
        waitForStatus(without);
        PopupWindow before = latestPopup();
        without.findViewById(R.id.rl_device_sleep).performClick();
        assertEquals("您的设备还不支持这个功能", toastText());
        assertTrue(before == latestPopup());
        // Restores the value because the server is shared with later tests.
        DeviceCloud.speakerReports(cloud, "KAR000000001", "sleepIdleTime", "10");
    }

    @Test
    public void voiceListOpensWithTheCurrentVoiceAndKeepsTheOneChosen() {
        DeviceInfoActivity page = open("KAR000000001", null);
        waitForStatus(page);
        page.findViewById(R.id.rl_change_tts_model_mg).performClick();
        // The voice list is started only after something the page waits for, so the test waits
        // until an intent appears.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(TtsChangeActivity.class.getName(), intent.getComponent().getClassName());
        TtsChangeActivity tts = Robolectric.buildActivity(TtsChangeActivity.class, intent).setup().get();
        ListView list = tts.findViewById(R.id.lvTtsModelList);
        // Three voices are listed. Row 1 is the speaker's current voice and shows the select2
        // icon, while the others show select1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(R.drawable.device_icon_select2, selectIcon(list, 1));
        assertEquals(R.drawable.device_icon_select1, selectIcon(list, 0));

        // Picking row 2 and confirming with text_right saves the voice on the server, and the
        // voice screen then finishes.
        list.getAdapter().getView(2, null, list).performClick();
        tts.findViewById(R.id.text_right).performClick();
        assertTrue(waitUntil(tts::isFinishing));
        assertEquals("童童", DeviceCloud.speaker(cloud, "KAR000000001").get("ttsPronouncePersonName").getAsString());
        // Hands the voice screen's result back to the page. The next launch then passes the chosen
        // voice's id, 3, instead of the one the page first loaded.
        shadowOf(page).receiveResult(intent, shadowOf(tts).getResultCode(), shadowOf(tts).getResultIntent());
        page.findViewById(R.id.rl_change_tts_model_mg).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(3, shadowOf(page).getNextStartedActivity().getIntExtra("ttsPronouncePersonId", -1));
    }

    /**
     * Builds a fresh row view for the position and returns the drawable resource id of its select
     * icon.
     */
    private static int selectIcon(ListView list, int position) {
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.iv_pron_select);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void backHands1001OnlyAfterADetailChangeOrWhenOpenedWithFrom() {
        // A page opened without from and left unchanged ends with RESULT_CANCELED.
        DeviceInfoActivity plain = open("KAR000000001", null);
        plain.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());

        // Any non-null from, here "home", makes back return 1001.
        DeviceInfoActivity from = open("KAR000000001", "home");
        from.findViewById(R.id.btn_back).performClick();
        assertEquals(1001, shadowOf(from).getResultCode());

        DeviceInfoActivity changed = open("KAR000000001", null);
        // A result from the detail screen counts as a change. Back then returns 1001 along with
        // the speaker's udid.
        changed.findViewById(R.id.rl_modify_cover).performClick();
        shadowOf(changed).receiveResult(shadowOf(changed).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        changed.findViewById(R.id.btn_back).performClick();
        assertEquals(1001, shadowOf(changed).getResultCode());
        assertEquals("KAR000000001", shadowOf(changed).getResultIntent().getStringExtra("edit_udid"));
    }
}
