/*
 * Robolectric tests that drive the speaker Wi-Fi setup: the four wizard steps, the power-on check
 * and the screen that binds an online speaker to the account. Each step is built from the intent
 * its parent started for result with request code 1000. Finished children hand their result codes
 * back up the chain, which shows how 1001 (added) and 1002 (failed) travel. Before each test, the
 * media and audio shadows are hooked so that played prompts and the sound sent to the speaker can
 * be counted. The shadow Wi-Fi manager is given a fixed scan of three networks. One CloudServer is
 * shared by all tests and receives the speakers put online through WifiCloud.
 */
package ai.bell.ubao;

import ai.bell.ubao.ui.AddDeviceActivity;
import ai.bell.ubao.ui.AddNewDeviceActivity;
import ai.bell.ubao.ui.ConnectNetworkFirstStepActivity;
import ai.bell.ubao.ui.ConnectNetworkFourthStepActivity;
import ai.bell.ubao.ui.ConnectNetworkSecondStepActivity;
import ai.bell.ubao.ui.ConnectNetworkThirdStepActivity;
import ai.bell.ubao.ui.LoginActivity;
import ai.bell.ubao.util.MediaPlayerUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloud.CloudServer;
import cloud.WifiCloud;

import static ai.bell.ubao.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    private static CloudServer cloud;
    /**
     * Every data source the media player asks about, one entry per video or voice prompt that is
     * prepared.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Every byte written to an AudioTrack. Its size shows whether the network was sent as sound.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudServer();
        cloud.start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Appends each written buffer in full, whatever offset or size the app used.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sent.write(data, 0, data.length));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The networks are on 2437 and 2412 MHz (2.4 GHz) and 5180 MHz (5 GHz). OldRouter is the
        // only one whose capabilities include WEP.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("UbaoHome", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("OldRouter", "00:11:22:33:44:56", "[WEP][ESS]", -60, 2412),
                ShadowScanResult.newInstance("Office5G", "00:11:22:33:44:57", "[WPA2-PSK-CCMP][ESS]", -40, 5180))));
    }

    private static void grantLocation() {
        // Granted before the second step is built, so it finds the permission already held and
        // does not ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The activity that {@code from} started for result 1000, built from the intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the start request off the queue, so the next call sees only the following start.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
        // The step is built from the exact intent the parent sent, so extras such as
        // ssidAndPassword pass through as in the app.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Hands the finished child's result to the parent, as the system does. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent is the one the parent started it with. The shadow uses it to find
        // the request code for the parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static ConnectNetworkFourthStepActivity fourthStep(String ssidAndPassword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectNetworkFourthStepActivity.class);
        // A null argument leaves the extra out entirely, to test a step started without a network.
        if (ssidAndPassword != null) {
            intent.putExtra("ssidAndPassword", ssidAndPassword);
        }
        return Robolectric.buildActivity(ConnectNetworkFourthStepActivity.class, intent).setup().get();
    }

    private static void signIn() {
        // The account the cloud holds as number 10001, which is the account the speakers below
        // come online for.
        TestSupport.signIn("13800000001", "ubao123");
    }

    // S1
    @Test
    public void firstStepPlaysItsVideoAndPromptAndLeadsToStepTwo() {
        ConnectNetworkFirstStepActivity first = Robolectric.buildActivity(ConnectNetworkFirstStepActivity.class).setup().get();
        SurfaceView surface = first.findViewById(R.id.surface);
        // Both callbacks are called by hand, because Robolectric does not create a real surface
        // for the SurfaceView.
        first.surfaceCreated(surface.getHolder());
        first.surfaceChanged(surface.getHolder(), 0, 320, 220);
        // Two sources were prepared: the step's video and its voice prompt.
        assertEquals(2, played.size());
        assertTrue(MediaPlayerUtils.getInstance().isPlaying());
        assertEquals("配置网络（1/4）", ((TextView) first.findViewById(R.id.text_title)).getText().toString());
        // the video player goes with its surface; a new surface makes a new one
        MediaPlayer video = ReflectionHelpers.getField(first, "player");
        first.surfaceDestroyed(surface.getHolder());
        // Destroying the surface releases that player, so a later surface must create a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(video).getState());

        first.findViewById(R.id.btn_next).performClick();
        next(first, ConnectNetworkSecondStepActivity.class);
    }

    // S2
    @Test
    public void secondStepListsTheTwoPointFourNetworksAndHandsOnTheChoice() {
        grantLocation();
        ConnectNetworkSecondStepActivity second = Robolectric.buildActivity(ConnectNetworkSecondStepActivity.class).setup().get();
        ListView list = second.findViewById(R.id.list_ssid);
        // Only the two 2.4 GHz networks are listed. Office5G at 5180 MHz is left out.
        assertEquals(2, list.getAdapter().getCount());

        second.findViewById(R.id.ivExpand).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.layout_select_wifi_list).getVisibility());
        // Position 0 is UbaoHome, the first 2.4 GHz network in scan order.
        list.performItemClick(null, 0, 0);
        assertEquals("UbaoHome", ((EditText) second.findViewById(R.id.text_wifi_ssid)).getText().toString());
        ((EditText) second.findViewById(R.id.edit_wifi_passwd)).setText("12345678");
        second.findViewById(R.id.btn_next).performClick();

        ConnectNetworkThirdStepActivity third = next(second, ConnectNetworkThirdStepActivity.class);
        // WPA networks are passed on as the name, "#!#" and the password.
        assertEquals("UbaoHome#!#12345678", third.getIntent().getStringExtra("ssidAndPassword"));
    }

    // S3
    @Test
    public void thirdStepHandsTheNetworkOnToStepFour() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectNetworkThirdStepActivity.class)
                .putExtra("ssidAndPassword", "UbaoHome#!#12345678");
        ConnectNetworkThirdStepActivity third = Robolectric.buildActivity(ConnectNetworkThirdStepActivity.class, intent).setup().get();
        assertEquals("配置网络（3/4）", ((TextView) third.findViewById(R.id.text_title)).getText().toString());
        // The third step plays at least one prompt as soon as it is set up.
        assertTrue(played.size() > 0);
        third.findViewById(R.id.btn_next).performClick();
        ConnectNetworkFourthStepActivity fourth = next(third, ConnectNetworkFourthStepActivity.class);
        assertEquals("UbaoHome#!#12345678", fourth.getIntent().getStringExtra("ssidAndPassword"));
    }

    // S4
    @Test
    public void fourthStepSendsTheNetworkAsSoundThenAsksForTheOutcome() {
        ConnectNetworkFourthStepActivity fourth = fourthStep("UbaoHome#!#12345678");
        assertEquals(View.GONE, fourth.findViewById(R.id.rl_complete).getVisibility());
        fourth.findViewById(R.id.rl_send_waves).performClick();
        // Sending runs in the background, so the test polls until the outcome buttons appear.
        assertTrue(TestSupport.idleUntil(() -> fourth.findViewById(R.id.rl_complete).getVisibility() == View.VISIBLE));
        assertTrue(sent.size() > 0);
        assertEquals("声波发送完毕", ((TextView) fourth.findViewById(R.id.tv_tip1)).getText().toString());

        fourth.findViewById(R.id.btn_fail).performClick();
        assertTrue(fourth.isFinishing());
        // Reporting failure finishes the step with 1002.
        assertEquals(1002, shadowOf(fourth).getResultCode());
    }

    // S5
    @Test
    public void addDeviceBindsTheSpeakerThatCameOnlineForThisAccount() {
        signIn();
        // A speaker that comes online for another account (10002). It must not be bound to this
        // one.
        WifiCloud.speakerOnline(cloud, "KAR000000003", "ubao_speaker_key", "10002", "OtherHome");
        WifiCloud.speakerOnline(cloud, "KAR000000004", "ubao_speaker_key", "10001", "UbaoHome");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // The add screen searches the cloud on its own and finishes once it has bound a speaker.
        assertTrue(TestSupport.idleUntil(add::isFinishing));
        assertEquals(1001, shadowOf(add).getResultCode());
        assertEquals("KAR000000004", shadowOf(add).getResultIntent().getStringExtra("edit_udid"));
        JsonObject device = cloud.device("KAR000000004");
        assertTrue(device.getAsJsonArray("users").toString().contains("\"10001\""));
        assertEquals("UbaoHome", device.get("ssid").getAsString());
        // The other account's speaker never became a device.
        assertNull(cloud.device("KAR000000003"));
    }

    // S6
    @Test
    public void addNewDeviceConfirmsThePowerOnThenRunsTheWizard() {
        AddNewDeviceActivity add = Robolectric.buildActivity(AddNewDeviceActivity.class).setup().get();
        View check = add.findViewById(R.id.img_check);
        assertFalse(add.findViewById(R.id.btn_next).isEnabled());
        // Each click toggles the check. After two clicks the box is unchecked again, so only the
        // third enables Next.
        check.performClick();
        check.performClick();
        assertFalse(add.findViewById(R.id.btn_next).isEnabled());
        check.performClick();
        add.findViewById(R.id.btn_next).performClick();
        ConnectNetworkFirstStepActivity first = next(add, ConnectNetworkFirstStepActivity.class);
        // Stands in for a wizard that added speaker KAR000000004. Finishing with 1001 must make
        // the add screen finish too, passing the same udid.
        first.setResult(1001, new Intent().putExtra("edit_udid", "KAR000000004"));
        first.finish();
        back(add, first);
        assertTrue(add.isFinishing());
        assertEquals(1001, shadowOf(add).getResultCode());
        assertEquals("KAR000000004", shadowOf(add).getResultIntent().getStringExtra("edit_udid"));
    }

    @Test
    public void aNewUserPutsASpeakerOnWifiAndItJoinsTheAccount() {
        signIn();
        grantLocation();
        ConnectNetworkFirstStepActivity first = Robolectric.buildActivity(ConnectNetworkFirstStepActivity.class).setup().get();
        first.findViewById(R.id.btn_next).performClick();
        ConnectNetworkSecondStepActivity second = next(first, ConnectNetworkSecondStepActivity.class);
        ((ListView) second.findViewById(R.id.list_ssid)).performItemClick(null, 0, 0);
        ((EditText) second.findViewById(R.id.edit_wifi_passwd)).setText("ubao2024home");
        second.findViewById(R.id.btn_next).performClick();
        ConnectNetworkThirdStepActivity third = next(second, ConnectNetworkThirdStepActivity.class);
        third.findViewById(R.id.btn_next).performClick();
        ConnectNetworkFourthStepActivity fourth = next(third, ConnectNetworkFourthStepActivity.class);
        fourth.findViewById(R.id.rl_send_waves).performClick();
        // isShown is true only when the button and all its ancestors are visible, so this waits
        // for the outcome area.
        assertTrue(TestSupport.idleUntil(() -> fourth.findViewById(R.id.btn_success).isShown()));

        // the speaker heard the sound and comes online for the signed-in account
        WifiCloud.speakerOnline(cloud, "KAR000000005", "ubao_speaker_key", "10001", "UbaoHome");
        fourth.findViewById(R.id.btn_success).performClick();
        AddDeviceActivity add = next(fourth, AddDeviceActivity.class);
        assertTrue(TestSupport.idleUntil(add::isFinishing));

        // Results go back down the chain from the newest step, so each step gets its child's code
        // before it is handed to its own parent.
        back(fourth, add);
        back(third, fourth);
        back(second, third);
        back(first, second);
        assertTrue(first.isFinishing());
        assertEquals(1001, shadowOf(first).getResultCode());
        assertEquals("KAR000000005", shadowOf(first).getResultIntent().getStringExtra("edit_udid"));
        assertTrue(cloud.device("KAR000000005").getAsJsonArray("users").toString().contains("\"10001\""));
    }

    @Test
    public void secondStepChecksThePasswordAndTheNetwork() {
        grantLocation();
        ConnectNetworkSecondStepActivity second = Robolectric.buildActivity(ConnectNetworkSecondStepActivity.class).setup().get();
        EditText ssid = second.findViewById(R.id.text_wifi_ssid);
        EditText password = second.findViewById(R.id.edit_wifi_passwd);
        View nextButton = second.findViewById(R.id.btn_next);
        ssid.setText("OldRouter");
        // Seven characters keep Next disabled and eight enable it. An empty name disables it
        // again.
        password.setText("1234567");
        assertFalse(nextButton.isEnabled());
        password.setText("12345678");
        assertTrue(nextButton.isEnabled());
        ssid.setText("");
        assertFalse(nextButton.isEnabled());

        // a WEP network is joined with "#$#"; an open network (empty password) may go on
        ssid.setText("OldRouter");
        password.setText("");
        assertTrue(nextButton.isEnabled());
        nextButton.performClick();
        // An empty password is accepted for OldRouter, and it is joined with "#$#" instead of
        // "#!#".
        assertEquals("OldRouter#$#", shadowOf(second).getNextStartedActivityForResult().intent.getStringExtra("ssidAndPassword"));

        // a name that is not in the scan (a hidden network) takes the connected network's type
        ssid.setText("Hidden");
        password.setText("12345678");
        nextButton.performClick();
        // A name that is not in the scan is sent with the same "#!#" separator as the WPA networks
        // above.
        assertEquals("Hidden#!#12345678", shadowOf(second).getNextStartedActivityForResult().intent.getStringExtra("ssidAndPassword"));
    }

    @Test
    public void secondStepAsksForLocationAndClosesWhenRefused() {
        ConnectNetworkSecondStepActivity second = Robolectric.buildActivity(ConnectNetworkSecondStepActivity.class).setup().get();
        // Without the permission granted, the step asks for fine location with request code 1 as
        // soon as it is set up.
        ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        second.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请打开定位权限", toastText());
        assertTrue(second.isFinishing());
    }

    @Test
    public void fourthStepSendsNothingWhenTheNetworkCannotBeEncoded() {
        ConnectNetworkFourthStepActivity fourth = fourthStep(null);
        fourth.findViewById(R.id.rl_send_waves).performClick();
        // Polls until the five-second limit, giving any background sending time to write audio
        // before the byte count is checked.
        TestSupport.idleUntil(() -> false);
        assertEquals(0, sent.size());
        // The send button is disabled after the tap, even though nothing could be sent.
        assertFalse(fourth.findViewById(R.id.rl_send_waves).isEnabled());
        assertEquals(View.GONE, fourth.findViewById(R.id.rl_complete).getVisibility());
    }

    @Test
    public void resultCodesPassBackUpTheWizard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectNetworkThirdStepActivity.class)
                .putExtra("ssidAndPassword", "UbaoHome#!#12345678");
        ConnectNetworkThirdStepActivity third = Robolectric.buildActivity(ConnectNetworkThirdStepActivity.class, intent).setup().get();
        third.findViewById(R.id.btn_next).performClick();
        ConnectNetworkFourthStepActivity failed = next(third, ConnectNetworkFourthStepActivity.class);
        // Failure (1002) comes back to the third step, which stays open so the user can try again.
        failed.findViewById(R.id.btn_fail).performClick();
        back(third, failed);
        assertFalse(third.isFinishing());

        // without a valid session the speaker is not added, the wizard just ends
        RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE)
                .edit().putLong("flushToken_timestamp", 0).commit();
        third.findViewById(R.id.btn_next).performClick();
        ConnectNetworkFourthStepActivity done = next(third, ConnectNetworkFourthStepActivity.class);
        done.findViewById(R.id.btn_success).performClick();
        assertNull(shadowOf(done).peekNextStartedActivityForResult());
        back(third, done);
        assertTrue(third.isFinishing());
        // Without a session, the wizard still ends with 1001.
        assertEquals(1001, shadowOf(third).getResultCode());

        // a speaker that could not be added still ends the wizard (1002 is passed up as 1001)
        ConnectNetworkFourthStepActivity fourth = fourthStep("UbaoHome#!#12345678");
        RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE)
                .edit().putLong("flushToken_timestamp", System.currentTimeMillis() + 60000).commit();
        fourth.findViewById(R.id.btn_success).performClick();
        // Answers that add screen with 1002. The fourth step still finishes with 1001, so the
        // wizard closes.
        shadowOf(fourth).receiveResult(shadowOf(fourth).getNextStartedActivityForResult().intent, 1002, new Intent());
        assertTrue(fourth.isFinishing());
        assertEquals(1001, shadowOf(fourth).getResultCode());
    }

    @Test
    public void addDeviceGivesUpWhenNoSpeakerComesOnline() {
        signIn();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        TextView tip = add.findViewById(R.id.tv_tip);
        assertTrue(TestSupport.idleUntil(() -> {
            // Each poll moves the looper clock three seconds, so the search's waits run out after
            // a few polls rather than in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return tip.getText().toString().startsWith("没有找到");
        }));
        assertEquals(1002, shadowOf(add).getResultCode());
        // The add screen sets 1002 after giving up, but it stays open and shows the not-found tip.
        assertFalse(add.isFinishing());
    }
}
