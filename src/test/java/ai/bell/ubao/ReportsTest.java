/*
 * Covers the usage-report screens under Robolectric with one CloudServer per class: the paged
 * report list, the web page a report opens in, marking reports read, the empty state, and the
 * conversation history that links to the list. The report list is built without an intent and
 * reads the current speaker from preferences. Each test therefore calls signInWith, which signs in
 * and stores the speaker's udid and appkey first. Paging works through shownList, which waits for
 * a row count, and pullUp, which scrolls to the end and feeds a drag to the refresh view.
 * systemWebView finds the WebView that the report page's view contains.
 */
package ai.bell.ubao;

import ai.bell.ubao.ui.DeviceBBInfoActivity;
import ai.bell.ubao.ui.LoginActivity;
import ai.bell.ubao.ui.UseAnalysisMsgActivity;
import ai.bell.ubao.ui.UseAnalysisWebActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportsTest.PageWithContent.class)
public class ReportsTest {

    /** Under Robolectric a page has no content; this one has, as a loaded report page would. */
    @Implements(WebView.class)
    public static class PageWithContent extends ShadowWebView {
        @Implementation
        protected int getContentHeight() {
            // Any height above zero would do. 800 stands for a page that has rendered content.
            return 800;
        }
    }

    /**
     * Report read states written by one test stay on the server for later ones.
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

    /** Signs in through the sign-in screen and makes the speaker the current one. */
    private static void signInWith(String phone, String password, String udid) {
        TestSupport.signIn(phone, password);
        Context app = RuntimeEnvironment.getApplication();
        // Sets the speaker after sign-in, so these values are the ones the report screen reads.
        SharedPreferencesHelper.setUdId(app, udid);
        SharedPreferencesHelper.setDeviceAppkey(app, "ubao_speaker_key");
    }

    private static ListView shownList(UseAnalysisMsgActivity reports, int rows) {
        ListView list = (ListView) reports.findViewById(R.id.list);
        // Waits for the adapter to exist and to hold exactly the expected rows. The list is
        // returned so callers can keep using it.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows));
        return list;
    }

    /** Scrolls to the end of the list and pulls up. */
    private static void pullUp(UseAnalysisMsgActivity reports, ListView list) {
        // The pull is only handled at the end of the list. The idle lets the selection take effect
        // before the touches arrive.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = reports.findViewById(R.id.custom_view);
        long now = SystemClock.uptimeMillis();
        // The three events make a 300-pixel upward drag, from y 400 to 100, within 100 ms, sent
        // straight to custom_view.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    private static boolean unreadDot(ListView list, int position) {
        // Builds a fresh row view, so the result reflects the adapter's current data rather than a
        // view still on screen.
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.view_msg_circular).getVisibility() == View.VISIBLE;
    }

    @Test
    public void reportsComeTenAPageWithUnreadOnesMarkedUntilTheLastPage() throws Exception {
        signInWith("13800000001", "ubao123", "KAR000000001");
        UseAnalysisMsgActivity reports = Robolectric.buildActivity(UseAnalysisMsgActivity.class).setup().get();
        // The first page holds ten reports with the newest first. Row 0 is unread and row 2 is
        // already read.
        ListView list = shownList(reports, 10);
        assertTrue(TestSupport.visibleTexts(list.getAdapter().getView(0, null, list)).contains("12日使用报告"));
        assertTrue(unreadDot(list, 0));
        assertFalse(unreadDot(list, 2));

        pullUp(reports, list);
        // The second pull brings the last two reports, so row 11 is the report for the 1st.
        shownList(reports, 12);
        assertTrue(TestSupport.visibleTexts(list.getAdapter().getView(11, null, list)).contains("1日使用报告"));
        // currentPage is private and is read by reflection. After pages 1 and 2 it holds 3, the
        // next page to request.
        Field nextPage = UseAnalysisMsgActivity.class.getDeclaredField("currentPage");
        nextPage.setAccessible(true);
        assertEquals(3, nextPage.getInt(reports));

        // page 2 of 2 was the last: a further pull asks for nothing
        pullUp(reports, list);
        // The result is ignored; about one second passes, so any further request would have time
        // to change the page or the rows.
        long waitUntil = System.currentTimeMillis() + 1000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > waitUntil);
        assertEquals(3, nextPage.getInt(reports));
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void aReportOpensInTheWebPageWithItsData() {
        signInWith("13800000001", "ubao123", "KAR000000001");
        UseAnalysisMsgActivity reports = Robolectric.buildActivity(UseAnalysisMsgActivity.class).setup().get();
        ListView list = shownList(reports, 10);
        // Row 2's report opens the web screen with its date in notificationDate and its address in
        // web_url.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent open = shadowOf(reports).getNextStartedActivity();
        assertEquals(UseAnalysisWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2026-12-10", open.getStringExtra("notificationDate"));

        UseAnalysisWebActivity page = Robolectric.buildActivity(UseAnalysisWebActivity.class, open).setup().get();
        // The view with id webView holds the WebView somewhere inside it, so it is searched for.
        ShadowWebView web = shadowOf(systemWebView(page.findViewById(R.id.webView)));
        String address = open.getStringExtra("web_url");
        assertTrue(TestSupport.idleUntil(() -> address.equals(web.getLastLoadedUrl())));

        // onPageFinished is called by hand because no real load finishes under Robolectric. The
        // page then loads a javascript: URL that passes the report's fields, including
        // interactCount 20, to getDataByAndroid.
        web.getWebViewClient().onPageFinished(systemWebView(page.findViewById(R.id.webView)), address);
        String call = web.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:getDataByAndroid({"));
        assertTrue(call, call.contains("\"notificationDate\":\"2026-12-10\"") && call.contains("\"interactCount\":20"));
    }

    @Test
    public void reportsShownHereAreSentAsReadOnPause() {
        signInWith("13800000002", "ubao456", "KAR000000001");
        ActivityController<UseAnalysisMsgActivity> controller = Robolectric.buildActivity(UseAnalysisMsgActivity.class).setup();
        UseAnalysisMsgActivity reports = controller.get();
        // The second account's speaker has one report, which starts unread.
        ListView list = shownList(reports, 1);
        assertTrue(unreadDot(list, 0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Opening a report marks it read. The pause sends the read state, and the resume redraws
        // the row without the dot.
        controller.pause();
        controller.resume();
        assertFalse(unreadDot(list, 0));

        // opened again, the cloud has it as read
        UseAnalysisMsgActivity again = Robolectric.buildActivity(UseAnalysisMsgActivity.class).setup().get();
        ListView listAgain = (ListView) again.findViewById(R.id.list);
        assertTrue(TestSupport.idleUntil(() -> listAgain.getAdapter() != null && !unreadDot(listAgain, 0)));
    }

    @Test
    public void noReportsOrNoSpeakerShowTheEmptyState() {
        signInWith("13800000001", "ubao123", "KAR000000002");
        UseAnalysisMsgActivity reports = Robolectric.buildActivity(UseAnalysisMsgActivity.class).setup().get();
        // KAR000000002 has no reports, so the empty view shows and the pull-to-refresh view is
        // hidden.
        assertTrue(TestSupport.idleUntil(() -> reports.findViewById(R.id.rl_nothing).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, reports.findViewById(R.id.custom_view).getVisibility());

        // With no current speaker the empty state is there right after setup, with no wait, so no
        // request is needed first.
        SharedPreferencesHelper.setUdId(reports, "");
        UseAnalysisMsgActivity noSpeaker = Robolectric.buildActivity(UseAnalysisMsgActivity.class).setup().get();
        assertEquals(View.VISIBLE, noSpeaker.findViewById(R.id.rl_nothing).getVisibility());
        assertEquals(View.GONE, noSpeaker.findViewById(R.id.custom_view).getVisibility());
    }

    @Test
    public void aSpeakersConversationsShowNewestFirstAndLeadToTheReports() {
        signInWith("13800000001", "ubao123", "KAR000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceBBInfoActivity.class)
                .putExtra("udid", "KAR000000001").putExtra("dAppkey", "ubao_speaker_key");
        DeviceBBInfoActivity history = Robolectric.buildActivity(DeviceBBInfoActivity.class, intent).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_interact);
        // The speaker's six conversations are listed. Row 0 is the newest and shows the question,
        // the reply and the speaker's nickname.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 6));
        List<String> newest = TestSupport.visibleTexts(list.getAdapter().getView(0, null, list));
        assertTrue(newest.toString(), newest.contains("晚安") && newest.contains("晚安，做个好梦") && newest.contains("客厅的优宝"));

        history.findViewById(R.id.rl_use_analysis).performClick();
        // The use-analysis row leads to the report list.
        assertEquals(UseAnalysisMsgActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    private static WebView systemWebView(View view) {
        // Searches depth-first and returns the first WebView found, or null if the tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
