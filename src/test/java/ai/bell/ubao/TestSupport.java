package ai.bell.ubao;

import ai.bell.ubao.ui.LoginActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the cloud stand-in's replies on the main looper, and reads what a screen shows.
 */
public class TestSupport {

    /**
     * Lets the body throw checked exceptions, which Runnable would not allow.
     */
    interface Action {
        void run() throws Exception;
    }

    /**
     * Runs the action with the app's cloud calls going to a server that answers each with the
     * status and body given (no body when null); returns the paths called.
     */
    public static List<String> cloudAnswering(int status, String body, Action action) throws Exception {
        // Synchronized because the server's handler thread adds paths while the test thread may
        // read the list.
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        byte[] reply = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpExchange there is no body. An empty string gives 0, which
            // means a chunked body with nothing in it.
            exchange.sendResponseHeaders(status, body == null ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Keeps the current address so the finally block can restore it even when the action
        // throws.
        String base = System.getProperty("kar.server");
        System.setProperty("kar.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            action.run();
        } finally {
            System.setProperty("kar.server", base);
            // A delay of 0 stops at once, without waiting for exchanges still in progress.
            server.stop(0);
        }
        // Paths are in order of arrival, with one entry per request, duplicates included.
        return paths;
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // 250 rounds of 20 ms sleep add up to the five seconds, not counting the time spent
        // idling.
        for (int i = 0; i < 250; i++) {
            // Idles before each check so replies posted to the main looper from background threads
            // have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports that the condition did not hold.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets Robolectric's player play an address for as long as the WAV sound that it serves lasts. */
    public static void playServedAudio(String address) throws IOException {
        byte[] sound;
        try (InputStream in = new URL(address).openStream()) {
            sound = in.readAllBytes();
        }
        // WAV header fields are little-endian. In the canonical 44-byte header, offset 28 is the
        // byte rate and offset 40 is the data size, so extra chunks before the data would shift
        // them.
        ByteBuffer wav = ByteBuffer.wrap(sound).order(ByteOrder.LITTLE_ENDIAN);
        // Duration in ms = data size × 1000 / byte rate, e.g. 32000 bytes at 16000 bytes/s gives
        // 2000 ms. The 1000L keeps the product from overflowing an int.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address),
                new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0));
    }

    /** Signs in through the sign-in screen; returns it once it has started the next screen. */
    public static LoginActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Peeks so the started intent stays queued for the caller to take.
        assertTrue(idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        return login;
    }

    /** The text of the latest toast the app's Toaster showed, or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The Toaster's toast uses a custom view, so its text is read from R.id.text_result rather
        // than from the toast message.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text_result)).getText().toString();
    }

    /** The texts (or hints of empty fields) of the visible TextViews, in tree order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is used only when the text is empty; a view with neither adds nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Measures to a fixed 1080×1920 so the window draws at a known size and fills the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is ignored; the directory may already exist. The path is relative to the
        // working directory.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
