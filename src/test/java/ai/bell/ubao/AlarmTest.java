/*
 * Robolectric tests that drive the alarm list, the alarm editor, the ring picker and their custom
 * views against a CloudServer run locally. Helpers seed alarms through the same HttpUtils calls
 * the app makes, read them back to check what was stored, and wait on the main looper through
 * TestSupport.idleUntil. A screen started for a result is built from the intent its parent queued,
 * and its result is handed back with receiveResult, so the list-to-editor-to-picker flow runs as
 * it would on a device.
 */
package ai.bell.ubao;

import ai.bell.ubao.model.AlarmEditMgItem;
import ai.bell.ubao.model.AlarmEditMusicItem;
import ai.bell.ubao.ui.AlarmClockEditerActivity;
import ai.bell.ubao.ui.AlarmClockEditerMusicActivity;
import ai.bell.ubao.ui.AlarmClockEditerMusicNoDataActivity;
import ai.bell.ubao.ui.AlarmClockMgActivity;
import ai.bell.ubao.util.ComparatorAlarm;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.view.AlarmClockItemView;
import ai.bell.ubao.view.MultiStatusListview;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.unisound.unikar.karlibrary.model.AlarmInfoBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.service.MusicPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import cloud.CloudServer;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import static ai.bell.ubao.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm screens against the cloud stand-in. Each test starts its own stand-in, so every
 * speaker starts without alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static final String SPEAKER = "KAR000000001";
    /** the stand-in's rings by id; 0 is none of them */
    private static final String[] RINGS = {null, "清晨鸟鸣", "欢快钢琴", "起床号"};

    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudServer();
        cloud.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for one reply of the stand-in and hands back its text. */
    private static String await(java.util.function.Consumer<OkHttpUtils.OkCallBack> call) {
        // The callback may fire on another thread; the AtomicReference makes its value visible to
        // the polling main thread. Errors become text starting "error " rather than failing here,
        // so the callers' later asserts expose them.
        AtomicReference<String> reply = new AtomicReference<>();
        call.accept(new OkHttpUtils.OkCallBack() {
            public void onBefore(Request request, Object tag) {
            }

            public void onAfter(Object tag) {
            }

            public void onError(Call c, Response response, Exception e, Object tag) {
                reply.set("error " + e);
            }

            public void onResponse(Object response, Object tag) {
                reply.set(response.toString());
            }
        });
        // idleUntil runs the main looper until a reply arrives; if none comes, this assert fails
        // the test.
        assertTrue(TestSupport.idleUntil(() -> reply.get() != null));
        return reply.get();
    }

    /** Stores an alarm on the stand-in the way the editor sends it. */
    private static void addAlarm(String udid, Calendar time, String label, int ringId, Integer... weekDays) {
        AlarmInfoBean.ResultBean.AlarmClockListBean alarm = new AlarmInfoBean.ResultBean.AlarmClockListBean();
        // The expire time carries the full local date and clock time, down to the second.
        alarm.setExpireTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time.getTime()));
        alarm.setLabel(label);
        alarm.setRingAudioId(ringId);
        // RINGS maps the id to its name, so ring id 0 sends a null name.
        alarm.setRingAudioName(RINGS[ringId]);
        // Week days count Sunday as 0 through Saturday as 6; tests derive them as DAY_OF_WEEK
        // minus 1.
        alarm.setWeekList(Arrays.asList(weekDays));
        // With no week days the alarm is one-shot (repeatTimes 1); any week day makes it repeating
        // (0).
        alarm.setRepeatTimes(weekDays.length == 0 ? 1 : 0);
        alarm.setIsOpen(1);
        await(cb -> HttpUtils.addAlarm(udid, alarm, app(), "add", cb));
    }

    private static Calendar at(int daysFromToday, int hour, int minute) {
        // Seconds are zeroed but milliseconds keep the current value; a negative day count goes
        // into the past.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    private static List<AlarmInfoBean.ResultBean.AlarmClockListBean> storedAlarms(String udid) {
        AlarmInfoBean bean = JsonParseUtil.json2Object(
                await(cb -> HttpUtils.searchAlarmByUdid(udid, app(), "list", cb)), AlarmInfoBean.class);
        // Reply code 3018 is treated as "no alarms" and gives an empty list; any other reply is
        // read as holding a list.
        return bean.getErrorCode() == 3018 ? Collections.emptyList() : bean.getResult().getAlarmClockList();
    }

    private static AlarmClockMgActivity openList(String udid) {
        Intent intent = new Intent(app(), AlarmClockMgActivity.class).putExtra("udid", udid);
        AlarmClockMgActivity list = Robolectric.buildActivity(AlarmClockMgActivity.class, intent).setup().get();
        // Waits until either the empty-state block or at least one row shows. The wait result is
        // not asserted, so a timeout surfaces in the caller's checks.
        TestSupport.idleUntil(() -> list.findViewById(R.id.ll_alarm_no_data).getVisibility() == View.VISIBLE
                || rows(list) > 0);
        return list;
    }

    private static ListView listView(Activity list) {
        return (ListView) list.findViewById(R.id.lv_alarm_content);
    }

    private static int rows(Activity list) {
        return listView(list).getAdapter().getCount();
    }

    /** Row i as the list's adapter draws it. */
    private static View row(Activity list, int i) {
        ListView lv = listView(list);
        // Without a convertView the adapter builds a new row each call, so every read reflects the
        // adapter's current data.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** clock, am/pm, days, label and countdown of row i */
    private static String rowText(Activity list, int i) {
        View row = row(list, i);
        return text(row, R.id.tv_alarm_morning_after) + " " + text(row, R.id.tv_alarm_time) + " "
                + text(row, R.id.tv_alarm_days) + " " + text(row, R.id.tv_alarm_function) + " "
                + text(row, R.id.tv_alarm_time_do);
    }

    private static boolean reloaded(Activity list, int rows, String firstRowContains) {
        // Example: reloaded(list, 2, "08:00") holds once the 06:00 and 07:00 alarms are gone and
        // the 08:00 alarm leads the list.
        return rows(list) == rows && (rows == 0 || rowText(list, 0).contains(firstRowContains));
    }

    /** Opens the child screen that activity just started, as Android would. */
    private static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        // Takes the intent the activity queued with startActivityForResult, checks its target, and
        // builds that screen from it, so extras such as udid arrive.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands a finished child screen's result back to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // Only a screen that has called finish has a result to hand back.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static AlarmClockEditerActivity editRow(AlarmClockMgActivity list, int i) {
        // The title-bar button switches the list into edit mode, where clicking a row starts the
        // editor. The ring name being filled marks that the editor has loaded.
        list.findViewById(R.id.img_right).performClick();
        listView(list).performItemClick(row(list, i), i, i);
        AlarmClockEditerActivity editor = openStarted(list, AlarmClockEditerActivity.class);
        TestSupport.idleUntil(() -> text(editor.getWindow().getDecorView(), R.id.tv_alarm_clock_edite_bell_name).length() > 0);
        return editor;
    }

    /** A touch on the swipe list, which lies 300 px below the top of the screen. */
    private static void touch(ListView list, int action, float x, float y) {
        // The event is created 300 px lower and moved back up, so x and y are list-local while raw
        // coordinates keep the 300 px offset of a list placed that far down the screen.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y + 300, 0);
        event.offsetLocation(0, -300);
        list.dispatchTouchEvent(event);
    }

    // ---- one test a job ----

    @Test
    public void listShowsTheSpeakersAlarmsInClockOrder() {
        // Days 1 to 5 and 0 to 6 must show the workday and every-day summaries. The 07:30 alarm
        // two days out is listed first because order follows the clock time, not the date.
        addAlarm(SPEAKER, at(1, 19, 5), "遛狗", 1, 1, 2, 3, 4, 5);
        addAlarm(SPEAKER, at(2, 7, 30), "起床", 1, 0, 1, 2, 3, 4, 5, 6);
        AlarmClockMgActivity list = openList(SPEAKER);

        assertEquals(2, rows(list));
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("上午 07:30 每天 起床 "));
        assertTrue(rowText(list, 1), rowText(list, 1).startsWith("下午 07:05 工作日 遛狗 "));
        // An alarm that is switched on ends its row with a countdown to its next ring.
        assertTrue(rowText(list, 0).endsWith("后响铃"));
        assertTrue(list.findViewById(R.id.img_right).isShown());
    }

    @Test
    public void switchingAnAlarmOffAndOnIsStoredAndShown() {
        addAlarm(SPEAKER, at(1, 7, 30), "起床", 1, 1, 3);
        AlarmClockMgActivity list = openList(SPEAKER);

        // Each click toggles the alarm and stores isOpen on the server. The row text and the
        // switch drawable must follow the stored state.
        row(list, 0).findViewById(R.id.iv_alarm_switch).performClick();
        assertTrue(TestSupport.idleUntil(() -> rowText(list, 0).endsWith("未开启")));
        assertEquals(0, storedAlarms(SPEAKER).get(0).getIsOpen());
        assertEquals(R.drawable.btn_lock_off,
                shadowOf(((ImageView) row(list, 0).findViewById(R.id.iv_alarm_switch)).getDrawable()).getCreatedFromResId());

        row(list, 0).findViewById(R.id.iv_alarm_switch).performClick();
        assertTrue(TestSupport.idleUntil(() -> rowText(list, 0).endsWith("后响铃")));
        assertEquals(1, storedAlarms(SPEAKER).get(0).getIsOpen());
    }

    @Test
    public void aOneShotAlarmThatPassedMonthsAgoSwitchedOnRingsTomorrow() {
        // A one-shot alarm 40 days in the past is listed as off. Switching it on must store the
        // same clock time tomorrow, compared down to the minute.
        addAlarm(SPEAKER, at(-40, 7, 0), "一次", 1);
        AlarmClockMgActivity list = openList(SPEAKER);
        assertTrue(rowText(list, 0).endsWith("未开启"));
        row(list, 0).findViewById(R.id.iv_alarm_switch).performClick();
        assertTrue(TestSupport.idleUntil(() -> rowText(list, 0).endsWith("后响铃")));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(at(1, 7, 0).getTime()),
                storedAlarms(SPEAKER).get(0).getExpireTime().substring(0, 16));
    }

    @Test
    public void aRowStillSwitchesAfterAPushedReloadFailed() throws Exception {
        addAlarm(SPEAKER, at(1, 7, 30), "起床", 1, 1, 3);
        AlarmClockMgActivity list = openList(SPEAKER);
        // While the block runs, the server answers with this error reply. The push with id 1009
        // goes through the private receivedMsg by reflection, and the reload it triggers fails
        // with the message shown as a toast.
        TestSupport.cloudAnswering(200, "{\"errorCode\":500,\"message\":\"服务器忙\"}", () -> {
            Method push = AlarmClockMgActivity.class.getDeclaredMethod("receivedMsg", String.class);
            push.setAccessible(true);
            push.invoke(list, "{\"id\":1009}");
            assertTrue(TestSupport.idleUntil(() -> "服务器忙".equals(toastText())));
        });
        // The failed reload must leave the rows already shown in place, still able to switch and
        // store.
        assertEquals(1, rows(list));
        row(list, 0).findViewById(R.id.iv_alarm_switch).performClick();
        assertTrue(TestSupport.idleUntil(() -> rowText(list, 0).endsWith("未开启")));
        assertEquals(0, storedAlarms(SPEAKER).get(0).getIsOpen());
    }

    @Test
    public void severalAlarmsAreDeletedInEditModeAndOneFromTheEditor() {
        addAlarm(SPEAKER, at(1, 6, 0), "一", 1);
        addAlarm(SPEAKER, at(1, 7, 0), "二", 1);
        addAlarm(SPEAKER, at(1, 8, 0), "三", 1);
        addAlarm(SPEAKER, at(1, 9, 0), "四", 1);
        AlarmClockMgActivity list = openList(SPEAKER);

        list.findViewById(R.id.img_right).performClick();
        assertEquals("完成", text(list.getWindow().getDecorView(), R.id.text_right));
        assertTrue(row(list, 0).findViewById(R.id.iv_alarm_clock_delete).getVisibility() == View.VISIBLE);
        // Deleting row 0 twice drops the first two alarms from the list at once. Storage is
        // checked only after the done button has been clicked and the list reloaded.
        row(list, 0).findViewById(R.id.ll_delete).performClick();
        row(list, 0).findViewById(R.id.ll_delete).performClick();
        assertEquals(2, rows(list));
        list.findViewById(R.id.text_right).performClick();
        assertTrue(TestSupport.idleUntil(() -> reloaded(list, 2, "08:00")
                && row(list, 0).findViewById(R.id.iv_alarm_clock_delete).getVisibility() == View.GONE));
        assertEquals(2, storedAlarms(SPEAKER).size());

        // Row 1 is now the 09:00 alarm. Deleting it in the editor finishes with result 1004,
        // leaving only the 08:00 alarm.
        AlarmClockEditerActivity editor = editRow(list, 1);
        editor.findViewById(R.id.btn_alarm_clock_delete).performClick();
        assertTrue(TestSupport.idleUntil(editor::isFinishing));
        assertEquals(1004, shadowOf(editor).getResultCode());
        returnResult(list, editor);
        assertTrue(TestSupport.idleUntil(() -> reloaded(list, 1, "08:00")));
        assertEquals("三", storedAlarms(SPEAKER).get(0).getLabel());
    }

    @Test
    public void aNewAlarmIsCreatedWithTimeDaysRingAndLabel() {
        AlarmClockMgActivity list = openList(SPEAKER);
        // The empty-state button opens the editor for a new alarm, prefilled with the first ring,
        // the default label and the one-time repeat text.
        list.findViewById(R.id.btnAlarmClockMusicNoData).performClick();
        AlarmClockEditerActivity editor = openStarted(list, AlarmClockEditerActivity.class);
        View screen = editor.getWindow().getDecorView();
        assertTrue(TestSupport.idleUntil(() -> "清晨鸟鸣".equals(text(screen, R.id.tv_alarm_clock_edite_bell_name))));
        assertEquals("闹钟", text(screen, R.id.et_alarm_clock_edite_maker));
        assertEquals("仅一次", text(screen, R.id.tv_alarm_clock_edite_time));

        TimePicker picker = (TimePicker) editor.findViewById(R.id.tp_alarm_clock_edit);
        picker.setCurrentHour(19);
        picker.setCurrentMinute(5);
        editor.findViewById(R.id.rl_alarm_clock_edite).performClick();
        PopupWindow days = shadowOf(app()).getLatestPopupWindow();
        ListView dayList = (ListView) days.getContentView().findViewById(R.id.lv_alarm_content_edit);
        // Rows 0 and 2 of the day popup are Monday and Wednesday, as the summary and the stored
        // week list [1, 3] confirm. Clicking confirm writes the summary back to the editor.
        dayList.getAdapter().getView(0, null, dayList).findViewById(R.id.rl_time).performClick();
        dayList.getAdapter().getView(2, null, dayList).findViewById(R.id.rl_time).performClick();
        days.getContentView().findViewById(R.id.btn_alarm_edit_confirm).performClick();
        assertEquals("周一、周三", text(screen, R.id.tv_alarm_clock_edite_time));
        ((EditText) editor.findViewById(R.id.et_alarm_clock_edite_maker)).setText("钢琴课");
        editor.findViewById(R.id.text_right).performClick();

        assertTrue(TestSupport.idleUntil(editor::isFinishing));
        // In these tests a new alarm finishes with 1003, an edit with 1001 and a delete with 1004.
        assertEquals(1003, shadowOf(editor).getResultCode());
        returnResult(list, editor);
        assertTrue(TestSupport.idleUntil(() -> reloaded(list, 1, "07:05")));
        // 19:05 is shown as 07:05 with the afternoon marker in front.
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("下午 07:05 周一、周三 钢琴课 "));
        AlarmInfoBean.ResultBean.AlarmClockListBean stored = storedAlarms(SPEAKER).get(0);
        assertEquals(Arrays.asList(1, 3), stored.getWeekList());
        assertEquals(1, stored.getRingAudioId());
        // Picking week days makes the alarm repeating, so repeatTimes is stored as 0.
        assertEquals(0, stored.getRepeatTimes());
    }

    @Test
    public void anAlarmOpenedFromItsRowIsPrefilledAndSavedWithTheNewTime() {
        // Ring 3 on Saturdays. The editor must take the label, the day summary and the picker time
        // from the alarm, and saving a new time keeps the ring id.
        addAlarm(SPEAKER, at(1, 7, 5), "起床", 3, 6);
        AlarmClockMgActivity list = openList(SPEAKER);
        AlarmClockEditerActivity editor = editRow(list, 0);
        View screen = editor.getWindow().getDecorView();
        TimePicker picker = (TimePicker) editor.findViewById(R.id.tp_alarm_clock_edit);
        assertEquals("起床", text(screen, R.id.et_alarm_clock_edite_maker));
        assertEquals("周六", text(screen, R.id.tv_alarm_clock_edite_time));
        assertEquals(7, (int) picker.getCurrentHour());
        assertEquals(5, (int) picker.getCurrentMinute());

        picker.setCurrentHour(8);
        picker.setCurrentMinute(40);
        editor.findViewById(R.id.text_right).performClick();
        assertTrue(TestSupport.idleUntil(editor::isFinishing));
        assertEquals(1001, shadowOf(editor).getResultCode());
        returnResult(list, editor);
        assertTrue(TestSupport.idleUntil(() -> reloaded(list, 1, "08:40")));
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("上午 08:40 周六 起床 "));
        assertEquals(3, storedAlarms(SPEAKER).get(0).getRingAudioId());
    }

    @Test
    public void aRingIsPreviewedPickedAndSaved() throws Exception {
        addAlarm(SPEAKER, at(1, 7, 5), "起床", 1, 6);
        AlarmClockMgActivity list = openList(SPEAKER);
        AlarmClockEditerActivity editor = editRow(list, 0);
        editor.findViewById(R.id.rl_alarm_clock_bell).performClick();

        // The ring screen binds MusicPlayService; registering a real instance's binder lets
        // bindService connect to it under Robolectric.
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicPlayService.class), service.onBind(null));
        // Ring 2's audio is served under /media/rings/2.wav on the server named by the kar.server
        // property.
        String ringUrl = System.getProperty("kar.server") + "/media/rings/2.wav";
        TestSupport.playServedAudio(ringUrl);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the last one is the player the
        // preview used.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        AlarmClockEditerMusicActivity rings = openStarted(editor, AlarmClockEditerMusicActivity.class);
        ListView ringList = (ListView) rings.findViewById(R.id.lv_alarm_music_edit);
        // Three rings are listed, one for each non-null entry of RINGS.
        assertTrue(TestSupport.idleUntil(() -> ringList.getAdapter() != null && ringList.getAdapter().getCount() == 3));
        View second = ringList.getAdapter().getView(1, null, ringList);
        assertEquals("欢快钢琴", text(second, R.id.tv_alarm_edit_music_item_name));
        // The ring's length is shown as mm:ss.
        assertEquals("00:45", text(second, R.id.tv_alarm_edit_music_item_time));
        second.findViewById(R.id.rl_context).performClick();
        assertTrue(TestSupport.idleUntil(() -> !players.isEmpty()
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals(DataSource.toDataSource(ringUrl), players.get(players.size() - 1).getDataSource());

        // Confirm finishes with 1001 and the picked AlarmEditMusicItem in the data extra. Handing
        // it back updates the editor's ring name, and saving stores both the id and the name.
        rings.findViewById(R.id.text_right).performClick();
        assertEquals(1001, shadowOf(rings).getResultCode());
        AlarmEditMusicItem picked = (AlarmEditMusicItem) shadowOf(rings).getResultIntent().getSerializableExtra("data");
        assertEquals(2, picked.getMusicId());
        returnResult(editor, rings);
        assertEquals("欢快钢琴", text(editor.getWindow().getDecorView(), R.id.tv_alarm_clock_edite_bell_name));
        editor.findViewById(R.id.text_right).performClick();
        assertTrue(TestSupport.idleUntil(editor::isFinishing));
        assertEquals(2, storedAlarms(SPEAKER).get(0).getRingAudioId());
        assertEquals("欢快钢琴", storedAlarms(SPEAKER).get(0).getRingAudioName());
    }

    @Test
    public void theNoRingScreenOpensTheEditor() {
        AlarmClockEditerMusicNoDataActivity noData = Robolectric.buildActivity(AlarmClockEditerMusicNoDataActivity.class).setup().get();
        // The button starts the editor without asking for a result and finishes the no-ring
        // screen.
        noData.findViewById(R.id.btnAlarmClockMusicNoData).performClick();
        assertEquals(AlarmClockEditerActivity.class.getName(),
                shadowOf(noData).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noData.isFinishing());
    }

    @Test
    public void anAlarmItemViewShowsItsRowAndSwitches() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The item view is used on its own, outside any list, to check setAlarmTime and that one
        // click turns the switch on.
        AlarmClockItemView item = new AlarmClockItemView(screen);
        screen.setContentView(item);
        item.setAlarmTime("07:30");
        assertTrue(item.findViewById(R.id.tv_alarm_time).isShown());
        assertEquals("07:30", text(item, R.id.tv_alarm_time));
        item.findViewById(R.id.iv_alarm_switch).performClick();
        assertTrue(item.isSwitchTrue());
        assertEquals(R.drawable.btn_lock_on,
                shadowOf(((ImageView) item.findViewById(R.id.iv_alarm_switch)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSwipeOnTheSwipeListClicksNoRowAndATapDoes() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MultiStatusListview swipeList = new MultiStatusListview(screen, null);
        swipeList.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, Arrays.asList("一", "二")));
        List<Integer> clicked = new ArrayList<>();
        swipeList.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        screen.setContentView(swipeList);
        shadowOf(Looper.getMainLooper()).idle();
        // y is half the first row's height, so every touch lands on row 0.
        float y = swipeList.getChildAt(0).getHeight() / 2f;

        // A leftward drag of 160 px, from x 200 to 40, counts as a swipe and must click no row,
        // even after the one-second idle lets any pending tap or long-press timers run.
        touch(swipeList, MotionEvent.ACTION_DOWN, 200, y);
        touch(swipeList, MotionEvent.ACTION_MOVE, 120, y);
        touch(swipeList, MotionEvent.ACTION_MOVE, 40, y);
        touch(swipeList, MotionEvent.ACTION_UP, 40, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(clicked.isEmpty());

        // A press and release at one point is a tap, which must click row 0.
        touch(swipeList, MotionEvent.ACTION_DOWN, 100, y);
        touch(swipeList, MotionEvent.ACTION_UP, 100, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(0), clicked);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void alarmsAreOrderedByClockTimeWhateverTheirDate() {
        List<AlarmEditMgItem> items = new ArrayList<>();
        // Sorting looks only at the clock time, so 07:05, 07:30 and 19:05 come out in that order
        // whatever date each carries.
        for (String time : new String[]{"2026-01-01 19:05:00", "2026-03-09 07:30:00", "2025-12-31 07:05:00"}) {
            AlarmEditMgItem item = new AlarmEditMgItem();
            item.setAlarmClockTime(time);
            items.add(item);
        }
        Collections.sort(items, new ComparatorAlarm());
        assertEquals("2025-12-31 07:05:00", items.get(0).getAlarmClockTime());
        assertEquals("2026-03-09 07:30:00", items.get(1).getAlarmClockTime());
        assertEquals("2026-01-01 19:05:00", items.get(2).getAlarmClockTime());
    }

    @Test
    public void theCountdownRunsToTheNextRepeatDayAndAPassedOneShotAlarmIsOff() throws Exception {
        // a ring 1 h 30 min from now, on the weekday two days after that ring, so 2 days later
        Calendar now = Calendar.getInstance();
        // Near the end of a minute the test waits into the next one, so the clock does not tick a
        // minute between storing the alarm and reading its countdown. For example, at second 55 it
        // sleeps 6 s.
        if (now.get(Calendar.SECOND) > 50) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
        }
        Calendar ring = Calendar.getInstance();
        ring.add(Calendar.MINUTE, 90);
        Calendar ringDay = (Calendar) ring.clone();
        ringDay.add(Calendar.DATE, 2);
        // DAY_OF_WEEK counts Sunday as 1, so minus 1 gives the week-day numbering. The only repeat
        // day is two days after the ring time, so the countdown must read 2 days 1 hour 30
        // minutes.
        addAlarm(SPEAKER, ring, "重复", 1, ringDay.get(Calendar.DAY_OF_WEEK) - 1);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -1);
        // A one-shot alarm a day in the past must show the ring-once text and be off.
        addAlarm(SPEAKER, past, "一次", 1);

        AlarmClockMgActivity list = openList(SPEAKER);
        assertEquals(2, rows(list));
        for (int i = 0; i < 2; i++) {
            String shown = rowText(list, i);
            if (shown.contains("重复")) {
                assertTrue(shown, shown.endsWith(" 2天1小时30分钟后响铃"));
            } else {
                assertTrue(shown, shown.contains("响一次") && shown.endsWith("未开启"));
            }
        }
    }

    @Test
    public void aMondayAndSundayAlarmRingsOnTheNearerSunday() {
        // on a Sunday no list wraps to the next week, so the test then runs where it is Saturday or Monday
        TimeZone zone = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Outside a UTC Sunday the zone is UTC. On a UTC Sunday before noon, GMT-12:00 makes it
        // Saturday locally; from noon on, GMT+14:00 makes it Monday.
        TimeZone.setDefault(TimeZone.getTimeZone(utc.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY ? "UTC"
                : utc.get(Calendar.HOUR_OF_DAY) < 12 ? "GMT-12:00" : "GMT+14:00"));
        try {
            // 00:00 has passed today; the editor lists Sunday after Monday
            addAlarm(SPEAKER, at(0, 0, 0), "晨读", 1, 1, 0);
            // today runs 0 for Sunday to 6 for Saturday; the zone chosen above keeps it off 0.
            int today = at(0, 0, 0).get(Calendar.DAY_OF_WEEK) - 1;
            AlarmClockMgActivity list = openList(SPEAKER);
            String countdown = text(row(list, 0), R.id.tv_alarm_time_do);
            // The countdown's day count, or 0 if it shows none, must be 6 - today. For example, on
            // Monday (1) midnight has passed, so Sunday, 5 days on, is the nearer ring; on
            // Saturday the ring is under a day away and shows no days.
            assertEquals(countdown, 6 - today, countdown.contains("天") ? Integer.parseInt(countdown.substring(0, countdown.indexOf('天'))) : 0);

            AlarmClockEditerActivity editor = editRow(list, 0);
            editor.findViewById(R.id.text_right).performClick();
            assertTrue(TestSupport.idleUntil(editor::isFinishing));
            // Saving stores next Sunday's date, 7 - today days away: 6 days from Monday, 1 from
            // Saturday.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(at(7 - today, 0, 0).getTime()),
                    storedAlarms(SPEAKER).get(0).getExpireTime().substring(0, 10));
        } finally {
            // The default zone is restored even if an assert fails, so later tests run in the
            // machine's own zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theEditorTakesTheFirstRingForAnUnknownOneAndRefusesAnEmptyLabel() {
        // Ring id 0 matches none of the server's rings, so the editor falls back to the first
        // ring. The stored id stays 0 until a save succeeds.
        addAlarm(SPEAKER, at(1, 7, 5), "起床", 0, 6);
        AlarmClockMgActivity list = openList(SPEAKER);
        AlarmClockEditerActivity editor = editRow(list, 0);
        assertEquals("清晨鸟鸣", text(editor.getWindow().getDecorView(), R.id.tv_alarm_clock_edite_bell_name));

        ((EditText) editor.findViewById(R.id.et_alarm_clock_edite_maker)).setText("  ");
        editor.findViewById(R.id.text_right).performClick();
        assertEquals("闹钟标签不能为空", toastText());
        assertFalse(editor.isFinishing());
        assertEquals(0, storedAlarms(SPEAKER).get(0).getRingAudioId());

        ((EditText) editor.findViewById(R.id.et_alarm_clock_edite_maker)).setText("起床");
        editor.findViewById(R.id.text_right).performClick();
        assertTrue(TestSupport.idleUntil(editor::isFinishing));
        assertEquals(1, storedAlarms(SPEAKER).get(0).getRingAudioId());
    }

    @Test
    public void aSpeakerWithoutAlarmsShowsTheEmptyStateWithoutAToast() {
        // A second speaker that has no alarms must show the empty block without a toast and hide
        // the edit button. Its add button passes that same udid on to the editor.
        AlarmClockMgActivity list = openList("KAR000000002");
        assertTrue(list.findViewById(R.id.ll_alarm_no_data).isShown());
        assertFalse(list.findViewById(R.id.rl_alarm_data).isShown());
        assertFalse(list.findViewById(R.id.img_right).isShown());
        assertNull(toastText());
        list.findViewById(R.id.btnAlarmClockMusicNoData).performClick();
        assertEquals("KAR000000002", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("udid"));
    }
}
