/*
 * Robolectric tests that drive the story screens against a local CloudServer, which is started
 * once for the whole class and stopped after it. Before each test, signIn() goes through the real
 * sign-in screen and then writes the current speaker and the account's two speakers into shared
 * preferences, so every screen talks to SPEAKER by default. Tests open screens with open(), poll
 * with TestSupport.idleUntil until the cloud's answers reach the lists, and read rows by asking
 * each list's adapter for a fresh view. Every tap goes through pastDoubleTapGuard first, so the
 * tests sleep for real time between clicks. The last tests check the comparators and the history
 * table directly, without any screen.
 */
package ai.bell.ubao;

import ai.bell.ubao.adapter.MusicAdapter;
import ai.bell.ubao.adapter.SelectDeviceAdapter;
import ai.bell.ubao.adapter.StoryContentListAdapter;
import ai.bell.ubao.dao.HistoryStory;
import ai.bell.ubao.dao.KARDBHelper;
import ai.bell.ubao.dao.TagContentDB;
import ai.bell.ubao.model.AudioContent;
import ai.bell.ubao.model.DeviceInfoBean;
import ai.bell.ubao.model.PlayListEnum;
import ai.bell.ubao.model.PlayerList;
import ai.bell.ubao.model.StoryContentListInfo;
import ai.bell.ubao.ui.LoginActivity;
import ai.bell.ubao.ui.MusicActivity;
import ai.bell.ubao.ui.StoryAlbumCollectionActivity;
import ai.bell.ubao.ui.StoryContentListActivity;
import ai.bell.ubao.ui.StorySortListActivity;
import ai.bell.ubao.util.ComparatorMusic;
import ai.bell.ubao.util.LetterComparator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloud.CloudServer;

import static ai.bell.ubao.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    /**
     * SPEAKER is made the current speaker in signIn. OFFLINE_SPEAKER is only listed among the
     * account's speakers, and the tests expect the cloud to report it offline ("online":2).
     */
    private static final String SPEAKER = "KAR000000001";
    private static final String OFFLINE_SPEAKER = "KAR000000002";
    /**
     * Shared by every test in the class. It is started in startCloud and stopped in stopCloud.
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

    /** Signs in through the sign-in screen; the account's speakers as the device tab keeps them. */
    @Before
    public void signIn() {
        // setup() runs create, start and resume, so the views can be found and clicked at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_password)).setText("ubao123");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in counts as done once the login screen starts its next activity. Popping that
        // intent empties the queue of started activities, so later checks for a started activity
        // do not pick it up.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        shadowOf(login).getNextStartedActivity();
        Context app = RuntimeEnvironment.getApplication();
        // This overwrites whatever sign-in stored, so the player and status calls are aimed at
        // SPEAKER with its appkey. The JSON list that follows puts both speakers in the device
        // picker, in that order.
        SharedPreferencesHelper.setUdId(app, SPEAKER);
        SharedPreferencesHelper.setDeviceAppkey(app, "ubao_speaker_key");
        SharedPreferencesUtils.setUserUdid(app, "[{\"udid\":\"" + SPEAKER + "\",\"dAppkey\":\"ubao_speaker_key\"},"
                + "{\"udid\":\"" + OFFLINE_SPEAKER + "\",\"dAppkey\":\"ubao_speaker_key\"}]");
    }

    /**
     * The intent's component is set here, so callers can pass either a bare intent with extras or
     * one captured from a started activity, as the sort-list test does.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * The album screens read the display name from "album" and the cloud album id from "albumId".
     */
    private static Intent album(String name, String albumId) {
        return new Intent().putExtra("album", name).putExtra("albumId", albumId);
    }

    private static ListAdapter adapterOf(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter();
    }

    /**
     * The adapter is null until the first load, so this returns 0 rather than throwing. That lets
     * idleUntil predicates poll from the very start.
     */
    private static int count(Activity activity, int listId) {
        ListAdapter adapter = adapterOf(activity, listId);
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * The row is built through the adapter with no convertView instead of taken from the list's
     * children. It works whether or not the list has been laid out, and each call gives a freshly
     * bound view.
     */
    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits past the screens' 1 s double-tap guard (judgeClikFast reads the wall clock). */
    private static void pastDoubleTapGuard() {
        try {
            // 1100 ms gives 100 ms of margin over the 1 s guard. A shorter sleep would let the
            // screen drop the click silently.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // This restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    private static void tap(View view) {
        pastDoubleTapGuard();
        view.performClick();
    }

    private static void tapRow(Activity activity, int listId, int position) {
        pastDoubleTapGuard();
        ListView list = (ListView) activity.findViewById(listId);
        // The built row is passed as the clicked view, and the position doubles as the item id.
        list.performItemClick(row(activity, listId, position), position, position);
    }

    /** The album list once its first page is in. */
    private static StoryContentListActivity albumList() {
        // Album "2001" is the one with 45 tracks. The wait needs both the first page of 20 and a
        // cached device status, because highlighting and the offline check depend on that status.
        StoryContentListActivity list = open(StoryContentListActivity.class, album("成语故事精选", "2001"));
        assertTrue(TestSupport.idleUntil(() -> count(list, R.id.listView) == 20
                && !SharedPreferencesUtils.getDeviceStatus(list).isEmpty()));
        return list;
    }

    @Test
    public void collectionShowsAlbumsOnTheLeftAndTheirItemsOnTheRight() {
        StoryAlbumCollectionActivity collection = open(StoryAlbumCollectionActivity.class, new Intent().putExtra("album", "故事合集"));
        // Two items on the right means the first album on the left has been loaded.
        assertTrue(TestSupport.idleUntil(() -> count(collection, R.id.lv_album_content) == 2));
        assertEquals("成语故事", text(row(collection, R.id.lv_album, 0), R.id.tvName));
        // sorted by position: 寓言成语 (no display name, so its name) before 成语故事精选
        assertEquals("寓言成语", text(row(collection, R.id.lv_album_content, 0), R.id.tvName));
        // The item's count label is its track total followed by "首". Here it is 45.
        assertEquals("45首", text(row(collection, R.id.lv_album_content, 1), R.id.tv_num));

        // Picking the second album on the left reloads the right list with that album's items.
        tapRow(collection, R.id.lv_album, 1);
        assertTrue(TestSupport.idleUntil(() -> "安徒生童话".equals(text(row(collection, R.id.lv_album_content, 0), R.id.tvName))));
        // Clicking an item's "groups" view opens its track list, passing the item's name and id as
        // extras.
        row(collection, R.id.lv_album_content, 1).findViewById(R.id.groups).performClick();
        Intent next = shadowOf(collection).getNextStartedActivity();
        assertEquals(StoryContentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("格林童话", next.getStringExtra("album"));
        assertEquals("2004", next.getStringExtra("albumId"));
    }

    @Test
    public void sortListShowsTheCategoryAlbumsAndKeepsThem() {
        // as the category tile opens it
        StorySortListActivity sortList = open(StorySortListActivity.class, new Intent().putExtra("album", "儿童故事"));
        // Four albums come back for the "儿童故事" category.
        assertTrue(TestSupport.idleUntil(() -> count(sortList, R.id.lv_sort) == 4));
        // The fetched tags are also saved locally under the "subcategory" condition.
        List<TagContentDB> kept = KARDBHelper.newInstance(sortList).queryTagContentByCondition("subcategory", "儿童故事");
        assertEquals(4, kept.size());

        // opened again, the kept tags show before the cloud answers, without duplicates
        StorySortListActivity again = open(StorySortListActivity.class, new Intent().putExtra("album", "儿童故事"));
        // The count is read without idling. The four rows must therefore come from the saved tags,
        // before any cloud answer.
        assertEquals(4, count(again, R.id.lv_sort));
        // The predicate is never true, so this simply idles for as long as TestSupport allows and
        // lets the cloud reply land. The next line then shows that saving the same tags again
        // added no rows.
        TestSupport.idleUntil(() -> false);
        assertEquals(4, KARDBHelper.newInstance(again).queryTagContentByCondition("subcategory", "儿童故事").size());

        assertEquals("45首", text(row(again, R.id.lv_sort, 0), R.id.tv_num));
        row(again, R.id.lv_sort, 0).findViewById(R.id.groups).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(StoryContentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("albumId"));
        // The captured intent is opened directly, which proves its extras are enough to load the
        // album.
        StoryContentListActivity tracks = open(StoryContentListActivity.class, next);
        assertTrue(TestSupport.idleUntil(() -> count(tracks, R.id.listView) == 20));
    }

    @Test
    public void albumListPagesTwentyAtATimeUntilTheLastPage() {
        // The playing program is set before the screen opens. fID 300003 is expected on the third
        // row, so only that row shows the play icon.
        RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).edit()
                .putString("select_program", "{\"fID\":300003,\"album\":\"成语故事精选\"}").commit();
        StoryContentListActivity list = albumList();
        assertEquals("45首", ((TextView) list.findViewById(R.id.tv_num)).getText().toString());
        // the program the speaker plays is highlighted
        assertEquals(View.VISIBLE, row(list, R.id.listView, 2).findViewById(R.id.imPlayIcon).getVisibility());
        assertEquals(View.GONE, row(list, R.id.listView, 1).findViewById(R.id.imPlayIcon).getVisibility());

        XRefreshView refresh = (XRefreshView) list.findViewById(R.id.custom_view);
        // Each load-more fetches the next page of 20. The list goes 20 → 40 → 45, and the short
        // last page turns pull-to-load off.
        refresh.notifyLoadMore();
        assertTrue(TestSupport.idleUntil(() -> count(list, R.id.listView) == 40));
        assertTrue(refresh.getPullLoadEnable());
        refresh.notifyLoadMore();
        assertTrue(TestSupport.idleUntil(() -> count(list, R.id.listView) == 45));
        assertFalse(refresh.getPullLoadEnable());
        // A further load-more after the last page must change nothing. The count stays at 45, and
        // row 44 is the last track.
        refresh.notifyLoadMore();
        TestSupport.idleUntil(() -> false);
        assertEquals(45, count(list, R.id.listView));
        assertEquals("后羿射日", text(row(list, R.id.listView, 44), R.id.title));

        // a tag's items come in one list, without paging
        StoryContentListActivity tags = open(StoryContentListActivity.class, new Intent().putExtra("album", "童话故事").putExtra("album_type", "subcategory"));
        assertTrue(TestSupport.idleUntil(() -> count(tags, R.id.listView) == 2));
        assertEquals("2首", ((TextView) tags.findViewById(R.id.tv_num)).getText().toString());
        assertFalse(((XRefreshView) tags.findViewById(R.id.custom_view)).getPullLoadEnable());
    }

    @Test
    public void playingATrackHighlightsItAndOpensThePlayer() {
        StoryContentListActivity list = albumList();
        // Tapping a row sends a play request. On success the player opens with the album play-list
        // type and the row is highlighted.
        tapRow(list, R.id.listView, 2);
        assertTrue(TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null));
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(PlayListEnum.ALBUM.getType(), player.getIntExtra("plType", 0));
        assertEquals(View.VISIBLE, row(list, R.id.listView, 2).findViewById(R.id.imPlayIcon).getVisibility());
        // The played track's fID (300003) is written back as select_program, which is the same key
        // the paging test seeds.
        assertTrue(list.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).getString("select_program", "").contains("300003"));

        // the row's "more" sheet opens the player with the track
        tap(row(list, R.id.listView, 4).findViewById(R.id.iv_more));
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("掩耳盗铃", text(sheet.getContentView(), R.id.tv_title));
        sheet.getContentView().findViewById(R.id.ll_play).performClick();
        Intent withTrack = shadowOf(list).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), withTrack.getComponent().getClassName());
        assertEquals(300005L, ((AudioContent) withTrack.getSerializableExtra("AudioContent")).getFid());
    }

    @Test
    public void playNewCodes3008And4001MeanTheSpeakerIsOffline() {
        // the cached status already says offline: nothing is sent
        StoryContentListActivity list = albumList();
        // After switching the current speaker, queryDeviceStatus refreshes the cached status. The
        // wait ends once the cache marks it offline, so the tap that follows is refused locally
        // with a toast and no player.
        SharedPreferencesHelper.setUdId(list, OFFLINE_SPEAKER);
        list.queryDeviceStatus();
        TestSupport.idleUntil(() -> SharedPreferencesUtils.getDeviceStatus(list).contains("\"online\":2"));
        tapRow(list, R.id.listView, 0);
        assertEquals("设备已离线", toastText());
        assertNull(shadowOf(list).getNextStartedActivity());

        // the cloud answers 3008 (offline) or 4001 (not reachable): the same message, no player
        for (String udid : Arrays.asList(OFFLINE_SPEAKER, "KAR999999999")) {
            // The toast record is cleared on each pass, so toastText only reflects this tap's
            // message.
            ShadowToast.reset();
            SharedPreferencesHelper.setUdId(list, udid);
            // An empty cached status forces the screen to ask the cloud at play time. KAR999999999
            // is not among the account's speakers.
            SharedPreferencesUtils.setDeviceStatus(list, "[]");
            tapRow(list, R.id.listView, 0);
            assertTrue(TestSupport.idleUntil(() -> "设备已离线".equals(toastText())));
            assertNull(shadowOf(list).getNextStartedActivity());
        }
    }

    @Test
    public void playerPlaysPausesGoesOnMarksAFavouriteAndChoosesTheSpeaker() throws Exception {
        StoryContentListActivity list = albumList();
        tapRow(list, R.id.listView, 0);
        assertTrue(TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null));
        // The player is built from the intent the list started, so it gets the album and track the
        // tap chose.
        MusicActivity player = Robolectric.buildActivity(MusicActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView name = (TextView) player.findViewById(R.id.tv_music_name);
        assertTrue(TestSupport.idleUntil(() -> "守株待兔".equals(name.getText().toString())));
        // The player lists the whole album, all 45 tracks, not just the 20 rows of the first page.
        assertEquals(45, count(player, R.id.lv_music));
        assertTrue(TestSupport.idleUntil(() -> "客厅的优宝".equals(text(player.getWindow().getDecorView(), R.id.tv_device))));

        // mark the playing track a favourite: the cloud keeps it
        tap(row(player, R.id.lv_music, 0).findViewById(R.id.iv_fav));
        TestSupport.idleUntil(() -> "已收藏".equals(toastText()));
        assertEquals("已收藏", toastText());
        // The adapter's public list is read directly to check the favourite flag on the item
        // itself.
        PlayerList.PlayingItemVO first = ((MusicAdapter) adapterOf(player, R.id.lv_music)).list.get(0);
        assertTrue(first.isFa());

        tap(player.findViewById(R.id.iv_next));
        assertTrue(TestSupport.idleUntil(() -> "亡羊补牢".equals(name.getText().toString())));
        // After moving to the next track, the first item's favourite flag must still hold when the
        // list is drawn again.
        assertTrue(((MusicAdapter) adapterOf(player, R.id.lv_music)).list.get(0).isFa());

        // Pausing switches the button to the play icon. The check compares the drawable's resource
        // id.
        tap(player.findViewById(R.id.iv_play));
        assertTrue(TestSupport.idleUntil(() -> shadowOf(((ImageView) player.findViewById(R.id.iv_play)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_music_play));

        // Tapping row 9's content area plays it, which is 杯弓蛇影.
        tap(row(player, R.id.lv_music, 9).findViewById(R.id.rl_context));
        assertTrue(TestSupport.idleUntil(() -> "杯弓蛇影".equals(name.getText().toString())));

        // what it played is in the speaker's history, newest first
        List<HistoryStory> history = KARDBHelper.newInstance(player).queryAllHistoryStory(SPEAKER);
        assertEquals("杯弓蛇影", history.get(0).getN());
        assertEquals("亡羊补牢", history.get(1).getN());

        // the offline speaker can't be chosen
        tap(player.findViewById(R.id.tv_device));
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView devices = (ListView) sheet.findViewById(R.id.lv_device);
        // The picker has three rows: the phone first, then the two listed speakers.
        assertEquals(3, devices.getAdapter().getCount());
        View second = devices.getAdapter().getView(2, null, devices);
        assertEquals("卧室的优宝", text(second, R.id.name));
        // Choosing the offline speaker only shows a toast, and select_udid keeps SPEAKER.
        second.findViewById(R.id.rl_info).performClick();
        assertEquals("设备已离线", toastText());
        assertEquals(SPEAKER, player.select_udid);

        // the phone (first row, on Wi-Fi) plays the list itself, from the tracks' addresses
        shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // TestSupport is given the served address of track 300004, which is row 3 (刻舟求剑). This is
        // the track the phone will play on its own.
        TestSupport.playServedAudio(System.getProperty("kar.server") + "/media/story/300004.wav");
        // Choosing the phone row on Wi-Fi clears select_udid to "" and relabels the device as
        // "本机".
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.rl_info).performClick();
        assertEquals("", player.select_udid);
        assertEquals("本机", text(player.getWindow().getDecorView(), R.id.tv_device));
        tap(row(player, R.id.lv_music, 3).findViewById(R.id.rl_context));
        assertEquals("刻舟求剑", name.getText().toString());
        player.findViewById(R.id.iv_play).performClick();
        // In phone mode the play button is checked right away, with no idling in between.
        assertEquals(R.drawable.icon_music_play, shadowOf(((ImageView) player.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSpeakerEntryWithoutAnIdIsChosenAsThePhoneOnWifi() {
        MusicActivity player = Robolectric.buildActivity(MusicActivity.class).setup().get();
        shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A DeviceInfo with no fields stands for a speaker entry without an id. On Wi-Fi, picking
        // it behaves like picking the phone.
        SelectDeviceAdapter devices = new SelectDeviceAdapter(player, Collections.singletonList(new DeviceInfoBean.DeviceInfo()));
        ListView sheet = new ListView(player);
        devices.getView(0, null, sheet).findViewById(R.id.rl_info).performClick();
        assertEquals("", player.select_udid);
        // the sheet's rows are drawn again against the choice
        devices.getView(0, null, sheet);
    }

    @Test
    public void comparatorsOrderByIndexAndByLetter() {
        List<PlayerList.PlayingItemVO> items = new ArrayList<>();
        // Indices 2, 0, 1 go in out of order. ComparatorMusic must sort them ascending to 0, 1, 2.
        for (int index : new int[]{2, 0, 1}) {
            PlayerList.PlayingItemVO item = new PlayerList.PlayingItemVO();
            item.setIndex(index);
            items.add(item);
        }
        Collections.sort(items, new ComparatorMusic());
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(items.get(0).getIndex(), items.get(1).getIndex(), items.get(2).getIndex()));

        List<StoryContentListInfo> groups = new ArrayList<>();
        // Letters Z, A, M must sort alphabetically to A, M, Z.
        for (String letter : new String[]{"Z", "A", "M"}) {
            StoryContentListInfo info = new StoryContentListInfo();
            info.letter = letter;
            groups.add(info);
        }
        Collections.sort(groups, new LetterComparator());
        assertEquals("AMZ", groups.get(0).letter + groups.get(1).letter + groups.get(2).letter);
    }

    @Test
    public void historyHoldsTheTwentyNewestNamedStoriesPerSpeaker() {
        KARDBHelper db = KARDBHelper.newInstance(RuntimeEnvironment.getApplication());
        // This inserts 25 stories for UDID_A with modify times 1 to 25. The 25th has an empty
        // name, which history leaves out.
        for (int i = 1; i <= 25; i++) {
            db.insertHistoryStory(history(900000 + i, i == 25 ? "" : "故事" + i, "UDID_A", i));
        }
        db.insertHistoryStory(history(900001, "故事1", "UDID_B", 100));
        // the same story again is refreshed, not added twice
        db.insertHistoryStory(history(900003, "故事3", "UDID_A", 50));

        List<HistoryStory> a = db.queryAllHistoryStory("UDID_A");
        assertEquals(20, a.size());
        assertEquals("故事3", a.get(0).getN());
        assertEquals("故事24", a.get(1).getN());
        assertEquals("故事6", a.get(19).getN());
        // UDID_B's entry is counted separately from UDID_A's list.
        assertEquals(1, db.queryAllHistoryStory("UDID_B").size());
        // An empty udid yields null rather than an empty list.
        assertNull(db.queryAllHistoryStory(""));
    }

    /**
     * Builds a history row with only the fields the history table needs here: fid, name, speaker
     * udid and modify time.
     */
    private static HistoryStory history(long fid, String name, String udid, long time) {
        HistoryStory story = new HistoryStory();
        story.setFid(fid);
        story.setN(name);
        story.setUser(udid);
        story.setModifyTime(time);
        return story;
    }
}
