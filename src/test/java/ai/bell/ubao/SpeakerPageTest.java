/*
 * Robolectric tests, with native graphics, of the speaker's detail screen, its bound-user list and
 * the help screen, run against one CloudServer for the whole class. open signs in through
 * TestSupport and then builds the screen with the speaker's udid and appkey as extras, so every
 * screen starts with a stored session. Results are checked both in the views and in the server's
 * own records, read through DeviceCloud. The cover test also registers HostMediaStore and plays
 * the part of the camera and crop apps: it writes the photo files itself and feeds their results
 * back to the activity.
 */
package ai.bell.ubao;

import ai.bell.ubao.ui.BindUserManageActivity;
import ai.bell.ubao.ui.DeviceDetailInfoActivity;
import ai.bell.ubao.ui.HelpActivity;
import ai.bell.ubao.ui.LoginActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import cloud.CloudServer;
import cloud.DeviceCloud;

import static ai.bell.ubao.TestSupport.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speaker's detail, voice, bound-user and help screens against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeakerPageTest {

    /**
     * One server for the whole class, created before the first test and stopped after the last, so
     * renames and uploads stay in its records for later tests.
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

    private static void signIn() {
        TestSupport.signIn("13800000001", "ubao123");
    }

    /**
     * Signs in before every screen so the screen starts with a stored session; the extras name the
     * speaker and its appkey.
     */
    private static <T extends Activity> T open(Class<T> screen, String udid) {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("udid", udid).putExtra("dAppkey", "ubao_speaker_key");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        // The dialogs here are PopupWindows, so tests reach their fields through the latest popup
        // the application has shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Runs the main looper's delayed tasks too (the result popups close after two seconds). */
    private static boolean waitUntil(java.util.function.BooleanSupplier condition) {
        // Each poll first moves the main looper's clock on by 500 ms, so delayed tasks come due
        // while idleUntil waits. For example, a popup set to close after two seconds has closed by
        // the fourth poll.
        return TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void detailsShowTheSpeakerAndRenameReachesTheCloud() {
        DeviceDetailInfoActivity detail = open(DeviceDetailInfoActivity.class, "KAR000000001");
        // Only the firmware text is waited for; the other fields are read straight after it.
        assertTrue(TestSupport.idleUntil(() -> text(detail, R.id.tv_firmware_version).equals("1.0.3")));
        assertEquals("ubao_speaker_key", text(detail, R.id.tv_product_tag));
        assertEquals("KAR000000001", text(detail, R.id.tv_device_tag));
        assertEquals("2.1.0", text(detail, R.id.tv_app_version));
        assertEquals("电量\n剩余80%", text(detail, R.id.tv_battery));
        // getCreatedFromResId gives the drawable resource the battery icon was built from: with
        // 80% left it is the battery8 icon.
        assertEquals(R.drawable.icon_orientation_battery8,
                shadowOf(((ImageView) detail.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.ll_name).performClick();
        View dialog = latestPopup().getContentView();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("书房的优宝");
        // The rename goes to the server. The name field changes only after the reply, and
        // DeviceCloud confirms that the server stored the new name.
        dialog.findViewById(R.id.btn_set).performClick();
        assertTrue(TestSupport.idleUntil(() -> text(detail, R.id.edit_device_nick_name).equals("书房的优宝")));
        assertEquals("书房的优宝", DeviceCloud.speaker(cloud, "KAR000000001").get("nickName").getAsString());

        detail.findViewById(R.id.btn_back).performClick();
        // Leaving the detail screen reports RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void emptyNameIsRefusedAndTheDialogStays() {
        DeviceDetailInfoActivity detail = open(DeviceDetailInfoActivity.class, "KAR000000001");
        detail.findViewById(R.id.ll_name).performClick();
        PopupWindow dialog = latestPopup();
        ((EditText) dialog.getContentView().findViewById(R.id.et_title)).setText("");
        dialog.getContentView().findViewById(R.id.btn_set).performClick();
        assertEquals("设备昵称不能为空", toastText());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void coverFromTheCameraIsCroppedSavedAndUploaded() throws Exception {
        // Mounts external storage so the cover file can be written under it, and registers
        // HostMediaStore under the MediaStore authority.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        DeviceDetailInfoActivity detail = open(DeviceDetailInfoActivity.class, "KAR000000001");
        // With the camera permission already granted, choosing the camera goes straight to the
        // capture intent without a permission request.
        shadowOf(detail).grantPermissions(Manifest.permission.CAMERA);
        detail.findViewById(R.id.rl_modify_cover).performClick();
        // text1 is the popup's camera option.
        latestPopup().getContentView().findViewById(R.id.text1).performClick();

        // the host's camera writes its photo where it was asked to, then the host's crop does
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to the path EXTRA_OUTPUT names, as a camera app would, before the
        // result is delivered.
        writePhoto(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePhoto(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The crop result carries an empty intent; the cropped image is read from the file written
        // just above.
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertTrue(TestSupport.idleUntil(() -> "设备封面成功".equals(toastText())));
        // The directory name ends in 10001, the account id stored at sign-in.
        File saved = new File(Environment.getExternalStorageDirectory() + "/KAR/coverIcon10001/cover.jpg");
        // The bytes on the server equal the saved file, so the upload sends the file unchanged.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), DeviceCloud.cover(cloud, "KAR000000001"));
        assertTrue(DeviceCloud.speaker(cloud, "KAR000000001").get("avatarURL").getAsString().contains("/deviceCover/KAR000000001"));
    }

    /** The host's media store, which the framework asks to scan a camera's file:// output. */
    public static class HostMediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded; query, insert, delete and update below do
         * nothing and report no rows.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void writePhoto(Uri uri) throws Exception {
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        // A 34×37 bitmap filled with one colour and saved as a JPEG at quality 90: small, but a
        // real image the app can decode.
        Bitmap photo = Bitmap.createBitmap(34, 37, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void boundUsersListTheOwnerFirstAndTheOwnerRemovesAMember() {
        BindUserManageActivity users = open(BindUserManageActivity.class, "KAR000000001");
        ListView list = users.findViewById(R.id.lv_bind_user);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2));
        // getView with no view to reuse builds a fresh row, and clicks on that row still reach the
        // adapter's listeners.
        View owner = list.getAdapter().getView(0, null, list);
        assertEquals("小宝妈妈", ((TextView) owner.findViewById(R.id.name)).getText().toString());
        assertEquals("管理员", ((TextView) owner.findViewById(R.id.tv_title)).getText().toString());
        View member = list.getAdapter().getView(1, null, list);
        assertEquals("小宝爸爸", ((TextView) member.findViewById(R.id.name)).getText().toString());
        assertEquals("成员", ((TextView) member.findViewById(R.id.tv_title)).getText().toString());

        // rl_right enters selection mode, and the title counts the rows selected: a tap on the
        // owner leaves it at 0, a tap on the member raises it to 1.
        users.findViewById(R.id.rl_right).performClick();
        owner.findViewById(R.id.rl_info).performClick();
        assertEquals("已选择0人", text(users, R.id.text_title));
        member.findViewById(R.id.rl_info).performClick();
        assertEquals("已选择1人", text(users, R.id.text_title));
        // A second tap on rl_right removes the selected member. Afterwards the server's user list
        // holds only the owner's id, and the title returns to normal.
        users.findViewById(R.id.rl_right).performClick();
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals("[\"10001\"]", DeviceCloud.speaker(cloud, "KAR000000001").get("users").toString());
        assertEquals("绑定用户管理", text(users, R.id.text_title));
    }

    @Test
    public void helpShowsTheCommonQuestions() {
        // Help is built without signing in.
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("帮助", text(help, R.id.text_title));
        assertTrue(TestSupport.visibleTexts(help.getWindow().getDecorView()).contains("设备连不上网络怎么办？"));
    }
}
