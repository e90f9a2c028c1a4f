/*
 * A runnable entry point written as a test. It starts a CloudServer and prints its address, opens
 * LoginActivity from the package's launcher intent, prints the visible texts and saves a
 * screenshot. It then signs in and does the same for whatever screen sign-in started. Nothing is
 * asserted, so a sign-in that opens no screen ends with a printed message instead of a failure.
 */
package ai.bell.ubao;

import ai.bell.ubao.ui.LoginActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the cloud stand-in, launches the app's
 * launcher activity, prints what it shows and saves a screenshot; then signs in with the stand-in's
 * account and does the same for the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudServer();
        // start() returns the server's address, which is printed for whoever runs the command.
        System.out.println("cloud stand-in at " + cloud.start());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity resolved for the launcher intent; only its name is printed, and
        // LoginActivity is built whatever it is.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        show(login, info.activityInfo.name, "login");

        ((EditText) login.findViewById(R.id.edit_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_password)).setText("ubao123");
        login.findViewById(R.id.btn_login).performClick();
        // The wait's result is ignored; the null check below decides what happens next.
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).peekNextStartedActivity();
        if (next == null) {
            System.out.println("sign-in did not open another screen");
            return;
        }
        // The next screen's class is loaded by name from the started intent, so the test follows
        // whatever sign-in opens; asSubclass throws if that class is not an Activity.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        show(home, next.getComponent().getClassName(), "home");
    }

    private static void show(Activity activity, String name, String file) throws Exception {
        // The condition is never true, so the call only lets pending work settle before the texts
        // are read.
        TestSupport.idleUntil(() -> false);
        System.out.println("== " + name);
        for (String text : TestSupport.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        // The screenshot is saved under the given file name, and its absolute path is printed.
        System.out.println("   screenshot: " + TestSupport.screenshot(activity, file).getAbsolutePath());
    }
}
