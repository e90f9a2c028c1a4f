/*
 * Robolectric tests of the home screen's story tab: the speaker cards, recommendations, tips,
 * favourites, history and search, run against one CloudServer for the whole class. Before each
 * test, the KARDBHelper singleton is cleared, the server address is stored in the system property
 * kar.server, and a sign-in is done through TestSupport; its queued home intent is then discarded.
 * Tests build HomeActivity through a kept ActivityController so that comeBack can pause and resume
 * it. Cards, rows and tiles are found by walking views and adapters. Tests that change the
 * server's state (now playing, names, favourites) set it back themselves, because the server
 * outlives each test.
 */
package ai.bell.ubao;

import ai.bell.ubao.adapter.AlbumAdapter;
import ai.bell.ubao.dao.HistoryStory;
import ai.bell.ubao.dao.KARDBHelper;
import ai.bell.ubao.model.PlayListEnum;
import ai.bell.ubao.ui.AddNewDeviceActivity;
import ai.bell.ubao.ui.CollectionFragment;
import ai.bell.ubao.ui.DeviceInfoActivity;
import ai.bell.ubao.ui.HistoryFragment;
import ai.bell.ubao.ui.HomeActivity;
import ai.bell.ubao.ui.MusicActivity;
import ai.bell.ubao.ui.MyDeviceFragment;
import ai.bell.ubao.ui.SearchActivity;
import ai.bell.ubao.ui.StoryAlbumCollectionActivity;
import ai.bell.ubao.ui.StoryContentListActivity;
import ai.bell.ubao.ui.StoryHomeFragment;
import ai.bell.ubao.ui.StoryRecommendFragment;
import ai.bell.ubao.ui.StorySortListActivity;
import ai.bell.ubao.ui.WebActivity;
import ai.bell.ubao.view.LineFeedLinearLayout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.unisound.unikar.karlibrary.iot.IotMessageEnum;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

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
 * The story tab of the home screen: the speakers' cards, the recommendations, favourites, history
 * and search, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryHomeTest {

    /**
     * Udids of the account's two speakers on the server; the tests expect the first to be online
     * and the second offline.
     */
    private static final String LIVING_ROOM = "KAR000000001";
    private static final String BEDROOM = "KAR000000002";
    private static CloudServer cloud;
    /**
     * The address returned by start(), put back into kar.server after a test points the app at a
     * dead port.
     */
    private static String server;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudServer();
        server = cloud.start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Before
    public void signIn() throws Exception {
        // each test has a new application and database; the app's database helper is a singleton
        // for the process, so it is let go of the last test's (closed) database
        java.lang.reflect.Field instance = KARDBHelper.class.getDeclaredField("instance");
        // setAccessible lets the field be written whatever its access modifier.
        instance.setAccessible(true);
        // The receiver is null because the field is static; clearing it makes the helper open the
        // new test's database.
        instance.set(null, null);
        // Set again before every test because some tests point kar.server at port 1 to make loads
        // fail.
        System.setProperty("kar.server", server);
        // Takes the home intent queued by sign-in off the queue, so started() in the tests sees
        // only intents the test itself caused.
        shadowOf(TestSupport.signIn("13800000001", "ubao123")).getNextStartedActivity();
    }

    // ---- helpers ----

    private ActivityController<HomeActivity> controller;

    /**
     * Keeps the controller in a field so comeBack drives this same activity's lifecycle; calling
     * home() again replaces it.
     */
    private HomeActivity home() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /** The user leaves the home screen and comes back: the tab asks for the speakers' states. */
    private void comeBack() {
        controller.pause().resume();
    }

    private static StoryHomeFragment story(HomeActivity home) {
        // The story tab is a platform fragment in fl_home_container, while the pages inside it are
        // support fragments, which page() looks up.
        return (StoryHomeFragment) home.getFragmentManager().findFragmentById(R.id.fl_home_container);
    }

    /** The home screen once both speakers' cards and the add card are built. */
    private HomeActivity homeWithCards() {
        HomeActivity home = home();
        assertTrue(TestSupport.idleUntil(() -> card(home, "卧室的优宝") != null && card(home, "添加新设备") != null));
        return home;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(HomeActivity home, Class<T> type) {
        // Returns the first support fragment of the type, or null when none is attached.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** The card in the speakers' pager whose name is this. */
    private static View card(HomeActivity home, String name) {
        MyDeviceFragment devices = story(home).myDeviceFragment;
        // The device fragment's view does not exist until it is created; returning null here keeps
        // the callers' waits polling.
        if (devices.getView() == null) {
            return null;
        }
        ViewPager pager = (ViewPager) devices.getView().findViewById(R.id.viewPager);
        // Only the pager's attached children are searched, so a card the pager has not laid out
        // yet counts as missing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if (name.equals(text(card, R.id.tvDeviceName))) {
                return card;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // Identifies an icon by the drawable resource it was built from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits past the screens' 1 s double-tap guard. */
    private static void tap(View view) {
        try {
            // 1100 ms clears the one-second guard with 100 ms to spare. If the sleep is
            // interrupted, the flag is restored and the click still happens.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view for the position instead of reading one that is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapRow(ListView list, int position) {
        // The tap on the list itself only spends the guard delay; the item click then goes through
        // performItemClick, with the position also used as the id.
        tap(list);
        list.performItemClick(row(list, position), position, position);
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // peek waits without removing the intent; get then takes it, so the next call only sees
        // later intents.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Sends a call to the cloud as the signed-in user and waits for its reply. */
    private static void call(java.util.function.Consumer<OkHttpUtils.OkCallBack> request) {
        // The wait ends once onAfter has run at least once; onResponse and onError are left empty,
        // so the call's outcome is not checked.
        AtomicInteger done = new AtomicInteger();
        request.accept(new OkHttpUtils.OkCallBack() {
            public void onBefore(Request r, Object tag) {
            }

            public void onAfter(Object tag) {
                done.incrementAndGet();
            }

            public void onError(Call c, Response r, Exception e, Object tag) {
            }

            public void onResponse(Object response, Object tag) {
            }
        });
        assertTrue(TestSupport.idleUntil(() -> done.get() > 0));
    }

    private static void favourite(long fid, String name) {
        // Adds a favourite for the signed-in user straight through HttpUtils, with the tag "fav".
        call(back -> HttpUtils.operateFavorite(fid, name, true, RuntimeEnvironment.getApplication(), "fav", back));
    }

    // ---- H1 to H3: the speakers' cards ----

    @Test
    public void cardsShowTheAccountsSpeakersTheCurrentOneTickedAndAnAddCard() {
        HomeActivity home = homeWithCards();
        // no speaker chosen yet: the tab opens on the speakers and the first becomes the current one
        assertEquals(0, ((ViewPager) story(home).getView().findViewById(R.id.vp_story)).getCurrentItem());
        assertEquals(LIVING_ROOM, SharedPreferencesHelper.getUdId(home));
        // comeBack makes the tab ask for the speakers' states. The wait needs both the offline
        // icon on the bedroom card and the full battery on the living-room card.
        comeBack();
        assertTrue(TestSupport.idleUntil(() -> image(card(home, "卧室的优宝"), R.id.iv_status) == R.drawable.icon_outline
                && image(card(home, "客厅的优宝"), R.id.iv_battery) == R.drawable.icon_battery8));
        View livingRoom = card(home, "客厅的优宝");
        View bedroom = card(home, "卧室的优宝");
        // select2 marks the current speaker's card and select1 any other card.
        assertEquals(R.drawable.device_icon_select2, image(livingRoom, R.id.iv_select));
        assertEquals(R.drawable.icon_online, image(livingRoom, R.id.iv_status));
        assertEquals(R.drawable.icon_battery8, image(livingRoom, R.id.iv_battery));
        assertEquals(R.drawable.device_icon_select1, image(bedroom, R.id.iv_select));
        assertEquals(View.VISIBLE, bedroom.findViewById(R.id.view_offline).getVisibility());
        assertEquals(R.drawable.icon_battery_off, image(bedroom, R.id.iv_battery));

        // The add card's button opens the screen for adding a new speaker.
        card(home, "添加新设备").findViewById(R.id.ivDeviceAdd).performClick();
        started(home, AddNewDeviceActivity.class);
    }

    @Test
    public void aFailedLoadShowsTheReloadIconWhichLoadsAgain() {
        // Nothing listens on loopback port 1, so the device load fails. The property is set before
        // home() so that the very first load uses it.
        System.setProperty("kar.server", "http://127.0.0.1:1");
        HomeActivity home = home();
        View devices = story(home).myDeviceFragment.getView();
        assertTrue(TestSupport.idleUntil(() -> "设备加载失败".equals(text(devices, R.id.tv_tips))));
        assertEquals(R.drawable.im_reload, image(devices, R.id.tv_load));
        assertEquals(View.VISIBLE, devices.findViewById(R.id.tv_freshen).getVisibility());

        // The address is restored first, so the reload from the icon reaches the server and the
        // load panel hides.
        System.setProperty("kar.server", server);
        devices.findViewById(R.id.tv_load).performClick();
        assertTrue(TestSupport.idleUntil(() -> card(home, "客厅的优宝") != null));
        assertEquals(View.GONE, devices.findViewById(R.id.rl_load).getVisibility());
    }

    @Test
    public void choosingASpeakerOnItsCardMakesItCurrentAndFirstAlsoAfterAReload() {
        HomeActivity home = homeWithCards();
        // Makes the living-room speaker report a track playing; the last line of the test sets it
        // back to 0 with no title.
        cloud.setPlaying(LIVING_ROOM, 300001, "守株待兔", "小宝姐姐");
        // The status view is captured before the switch, and its drawable is read again after the
        // bedroom speaker becomes current.
        ImageView status = (ImageView) story(home).getView().findViewById(R.id.iv_status);
        comeBack();
        assertTrue(TestSupport.idleUntil(() -> image(story(home).getView(), R.id.iv_status) == R.drawable.home_music_playing));

        // rl_set makes the bedroom speaker current, storing its udid and appkey at once.
        card(home, "卧室的优宝").findViewById(R.id.rl_set).performClick();
        assertEquals(BEDROOM, SharedPreferencesHelper.getUdId(home));
        assertEquals("ubao_speaker_key", SharedPreferencesHelper.getDeviceAppkey(home));
        // HomeActivity.updateDeviceStatus asked for the chosen speaker's state: offline, stopped
        assertTrue(TestSupport.idleUntil(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.home_music_stop));
        assertTrue(TestSupport.idleUntil(() -> card(home, "卧室的优宝") != null
                && image(card(home, "卧室的优宝"), R.id.iv_select) == R.drawable.device_icon_select2));
        assertEquals(R.drawable.device_icon_select1, image(card(home, "客厅的优宝"), R.id.iv_select));

        MyDeviceFragment devices = story(home).myDeviceFragment;
        // Reloads the cards directly. Afterwards the current speaker must head devInfoList and
        // stay the stored current speaker.
        devices.getMyBindDevice();
        assertTrue(TestSupport.idleUntil(() -> devices.getView().findViewById(R.id.rl_load).getVisibility() == View.GONE
                && card(home, "卧室的优宝") != null));
        assertEquals(BEDROOM, devices.devInfoList.get(0).getUdid());
        assertEquals(BEDROOM, SharedPreferencesHelper.getUdId(home));
        cloud.setPlaying(LIVING_ROOM, 0, null, null);
    }

    @Test
    public void aCardOpensTheSpeakersPageWhoseResultReloadsTheCards() {
        HomeActivity home = homeWithCards();
        card(home, "客厅的优宝").findViewById(R.id.ivDevice).performClick();
        // Tapping the card's image opens the speaker's page, passing the udid and appkey as
        // extras.
        Intent page = started(home, DeviceInfoActivity.class);
        assertEquals(LIVING_ROOM, page.getStringExtra("udid"));
        assertEquals("ubao_speaker_key", page.getStringExtra("dAppkey"));

        // the speaker's page renamed it and answers 1001
        Map<String, String> info = new HashMap<>();
        info.put("udid", LIVING_ROOM);
        info.put("nickName", "书房的优宝");
        call(back -> HttpUtils.updateDeviceInfo(info, home, "rename", back));
        // Delivering result code 1001 makes the home screen reload the cards, which now show the
        // new name from the server.
        shadowOf(home).receiveResult(page, 1001, new Intent());
        assertTrue(TestSupport.idleUntil(() -> card(home, "书房的优宝") != null));
        // Puts the server's name back for later tests.
        info.put("nickName", "客厅的优宝");
        call(back -> HttpUtils.updateDeviceInfo(info, home, "rename", back));
    }

    // ---- H4: the story home ----

    @Test
    public void theStoryHomeSwitchesTabsShowsThePlayStateAndOpensThePlayer() {
        HomeActivity home = homeWithCards();
        View story = story(home).getView();
        ViewPager pager = (ViewPager) story.findViewById(R.id.vp_story);
        story.findViewById(R.id.tv_history).performClick();
        // The tabs sit in the story pager in order, so history is page 3 and recommendations page
        // 1.
        assertEquals(3, pager.getCurrentItem());
        // The chosen tab's text takes on the colour checked here.
        assertTrue(TestSupport.idleUntil(() -> ((TextView) story.findViewById(R.id.tv_history)).getCurrentTextColor() == 0xffff9b32));
        story.findViewById(R.id.tv_recommend).performClick();
        assertEquals(1, pager.getCurrentItem());

        // a push says the current speaker plays: the icon runs
        comeBack();
        // Waits until the device states from comeBack are stored, so the push below finds its
        // speaker.
        assertTrue(TestSupport.idleUntil(() -> !com.unisound.unikar.karlibrary.util.SharedPreferencesUtils.getDeviceStatus(home).isEmpty()));
        // The JSON goes straight to the activity's push listener, standing for a push that says
        // the living-room speaker is playing.
        home.pushListener.onReceivedMsg(IotMessageEnum.NONE, null, "{\"id\":1006,\"udid\":\"" + LIVING_ROOM + "\",\"status\":1}");
        assertTrue(TestSupport.idleUntil(() -> image(story, R.id.iv_status) == R.drawable.home_music_playing));
        assertTrue(((AnimationDrawable) ((ImageView) story.findViewById(R.id.iv_status)).getDrawable()).isRunning());

        story.findViewById(R.id.iv_status).performClick();
        Intent player = started(home, MusicActivity.class);
        // Opened from the status icon, the player gets isCP false.
        assertFalse(player.getBooleanExtra("isCP", true));

        story.findViewById(R.id.iv_search).performClick();
        started(home, SearchActivity.class);

        // the offline speaker: no player
        SharedPreferencesHelper.setUdId(home, BEDROOM);
        story.findViewById(R.id.iv_status).performClick();
        assertEquals("设备已离线", toastText());
        // none bound: no player
        SharedPreferencesHelper.setUdId(home, "");
        story.findViewById(R.id.iv_status).performClick();
        assertEquals("请先绑定设备", toastText());
        // Neither refusal starts a screen; the queue is empty because started() took the earlier
        // intents.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- H5, H6: recommendations and tips ----

    private static View recommend(HomeActivity home) {
        // Ready once the banner and the section list each hold three entries.
        View view = page(home, StoryRecommendFragment.class).getView();
        ViewPager banner = (ViewPager) view.findViewById(R.id.home_viewpager);
        ListView sections = (ListView) view.findViewById(R.id.lv_album);
        assertTrue(TestSupport.idleUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3
                && sections.getAdapter() != null && sections.getAdapter().getCount() == 3));
        return view;
    }

    private static View bannerPage(View recommend, String name) {
        // Only attached banner pages are searched, so a page the pager has dropped reads as null.
        ViewPager banner = (ViewPager) recommend.findViewById(R.id.home_viewpager);
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (name.equals(text(banner.getChildAt(i), R.id.tv_name))) {
                return banner.getChildAt(i);
            }
        }
        return null;
    }

    private static View tile(View section, int position) {
        GridView grid = (GridView) section.findViewById(R.id.gv_album);
        // Builds the tile at the position from the section's grid adapter.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void recommendationsShowBannerCategoriesAndSectionsAndATilePlaysItsAlbum() {
        HomeActivity home = homeWithCards();
        View recommend = recommend(home);
        // One dot per banner page, three in all.
        assertEquals(3, ((ViewGroup) recommend.findViewById(R.id.lv_selectPoint)).getChildCount());
        View category = ((ViewGroup) recommend.findViewById(R.id.ll_module)).getChildAt(0);
        assertEquals("儿童故事", text(category, R.id.name));
        category.findViewById(R.id.rl_info).performClick();
        assertEquals("儿童故事", started(home, StorySortListActivity.class).getStringExtra("album"));

        ListView sections = (ListView) recommend.findViewById(R.id.lv_album);
        View first = row(sections, 0);
        assertEquals("童话故事", text(first, R.id.tv_title));
        assertEquals("今日推荐", text(first, R.id.tv_head));
        // Only the first section shows its head.
        assertEquals(View.GONE, row(sections, 1).findViewById(R.id.rl_head).getVisibility());
        assertEquals("格林童话", text(tile(first, 0), R.id.name));

        tile(first, 0).findViewById(R.id.rl_info).performClick();
        Intent player = started(home, MusicActivity.class);
        // A tile opens the player with the SEARCH play-list type.
        assertEquals(PlayListEnum.SEARCH.getType(), player.getIntExtra("plType", 0));
        // the speaker plays the album's first track
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, player).setup().get();
        assertTrue(TestSupport.idleUntil(() -> "小红帽".equals(text(music.getWindow().getDecorView(), R.id.tv_music_name))));

        // what the speaker played is in its history
        story(home).getView().findViewById(R.id.tv_history).performClick();
        ListView history = (ListView) page(home, HistoryFragment.class).getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1));
        assertEquals("小红帽", text(row(history, 0), R.id.title));
    }

    @Test
    public void aTagsDepthSelectsTheScreenItOpensAndTheBannerFollowsPosition() {
        HomeActivity home = homeWithCards();
        View recommend = recommend(home);
        ViewPager banner = (ViewPager) recommend.findViewById(R.id.home_viewpager);
        // banner: by position, depth 1 an album's list, depth 2 a list of tags, else played
        assertEquals("安徒生童话全集", text(banner.getChildAt(0), R.id.tv_name));
        assertEquals("成语故事大全", text(banner.getChildAt(1), R.id.tv_name));
        bannerPage(recommend, "安徒生童话全集").performClick();
        Intent album = started(home, StoryContentListActivity.class);
        assertEquals("2003", album.getStringExtra("albumId"));
        assertEquals("安徒生童话全集", album.getStringExtra("displayName"));
        bannerPage(recommend, "成语故事大全").performClick();
        assertEquals("成语故事", started(home, StorySortListActivity.class).getStringExtra("album"));
        // Jumping to page 2 without animation lets the pager drop page 0 from its children, so the
        // first banner page is no longer found while the third now is.
        banner.setCurrentItem(2, false);
        assertTrue(TestSupport.idleUntil(() -> bannerPage(recommend, "格林童话") != null));
        assertNull(bannerPage(recommend, "安徒生童话全集"));
        bannerPage(recommend, "格林童话").performClick();
        started(home, MusicActivity.class);

        // a section's tiles, and its title by its first tile: depth 2 collections, 1 a sort list, else the album
        ListView sections = (ListView) recommend.findViewById(R.id.lv_album);
        tile(row(sections, 0), 1).findViewById(R.id.rl_info).performClick();
        assertEquals("2003", started(home, StoryContentListActivity.class).getStringExtra("albumId"));
        tile(row(sections, 2), 0).findViewById(R.id.rl_info).performClick();
        assertEquals("成语故事", started(home, StorySortListActivity.class).getStringExtra("album"));
        row(sections, 0).findViewById(R.id.rl_album_title).performClick();
        assertEquals("2004", started(home, StoryContentListActivity.class).getStringExtra("albumId"));
        row(sections, 1).findViewById(R.id.rl_album_title).performClick();
        assertEquals("成语故事", started(home, StorySortListActivity.class).getStringExtra("album"));
        row(sections, 2).findViewById(R.id.rl_album_title).performClick();
        assertEquals("故事合集", started(home, StoryAlbumCollectionActivity.class).getStringExtra("album"));
    }

    @Test
    public void theCachedTagsShowWhileTheCloudIsAway() {
        // The first home loads and caches the tags. The second home, built with the server
        // unreachable, still shows one category and three banner pages.
        recommend(homeWithCards());
        System.setProperty("kar.server", "http://127.0.0.1:1");
        HomeActivity home = home();
        View recommend = page(home, StoryRecommendFragment.class).getView();
        assertTrue(TestSupport.idleUntil(() -> ((ViewGroup) recommend.findViewById(R.id.ll_module)).getChildCount() == 1));
        assertEquals(3, ((ViewPager) recommend.findViewById(R.id.home_viewpager)).getAdapter().getCount());
    }

    @Test
    public void theTipsOpenInTheWebPage() {
        HomeActivity home = homeWithCards();
        recommend(home).findViewById(R.id.rl_help).performClick();
        Intent tips = started(home, WebActivity.class);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, tips).setup().get();
        // The id may name a wrapper around the WebView, so the view is searched for the WebView
        // inside it.
        WebView view = systemWebView(web.findViewById(R.id.webView));
        // The page loaded is the URL passed as the web_url extra.
        assertTrue(TestSupport.idleUntil(() -> tips.getStringExtra("web_url").equals(shadowOf(view).getLastLoadedUrl())));
    }

    /**
     * Depth-first search that returns the view itself or the first WebView among its descendants,
     * or null if there is none.
     */
    private static WebView systemWebView(View view) {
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

    // ---- H7: favourites ----

    private static ListView favourites(HomeActivity home, int count) {
        // Opens the favourites tab, then waits until the list holds exactly count rows.
        story(home).getView().findViewById(R.id.tv_collection).performClick();
        ListView list = (ListView) page(home, CollectionFragment.class).getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        return list;
    }

    private static View sheet() {
        // The latest popup, here the sheet that a row's more button opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aFavouritePlaysItsSheetOpensThePlayerOrRemovesItUntilNoneIsLeft() {
        // Both are added before home is built, so the first load already lists them, with the
        // first one added at the top.
        favourite(300049, "丑小鸭");
        favourite(300052, "小红帽");
        HomeActivity home = homeWithCards();
        ListView list = favourites(home, 2);
        assertEquals("丑小鸭", text(row(list, 0), R.id.title));

        // Playing a row uses the COLLECTION play-list type and stores the chosen program, which
        // contains its id, in the preferences.
        tapRow(list, 1);
        Intent player = started(home, MusicActivity.class);
        assertEquals(PlayListEnum.COLLECTION.getType(), player.getIntExtra("plType", 0));
        assertTrue(home.getSharedPreferences("karrobot_shared", 0).getString("select_program", "").contains("300052"));

        // The sheet's play option opens the player with isCollection set and the row's
        // AudioContent.
        row(list, 0).findViewById(R.id.iv_more).performClick();
        sheet().findViewById(R.id.ll_play).performClick();
        player = started(home, MusicActivity.class);
        assertTrue(player.getBooleanExtra("isCollection", false));
        assertEquals(300049, ((ai.bell.ubao.model.AudioContent) player.getSerializableExtra("AudioContent")).getFid());

        row(list, 0).findViewById(R.id.iv_more).performClick();
        // ll_collect removes the favourite. Removing the last one swaps the refresh view for the
        // empty state.
        sheet().findViewById(R.id.ll_collect).performClick();
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals("小红帽", text(row(list, 0), R.id.title));
        row(list, 0).findViewById(R.id.iv_more).performClick();
        sheet().findViewById(R.id.ll_collect).performClick();
        View page = page(home, CollectionFragment.class).getView();
        assertTrue(TestSupport.idleUntil(() -> page.findViewById(R.id.rl_nothing).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, page.findViewById(R.id.custom_view).getVisibility());
    }

    @Test
    public void favouritesComeInPagesOf16AndShowTheEmptyStateWhenNone() {
        HomeActivity home = homeWithCards();
        favourites(home, 0);
        View page = page(home, CollectionFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_nothing).getVisibility());
        // The finally block removes all 17 favourites even if an assertion fails, so later tests
        // start with none.
        try {
            for (int i = 1; i <= 17; i++) {
                // Ids 300001 to 300017, named 故事1 to 故事17.
                favourite(300000 + i, "故事" + i);
            }
            // With 17 favourites on the server, the first page holds 16. One load-more brings the
            // 17th, and a further load finds nothing and turns pull-to-load off.
            comeBack();
            ListView list = favourites(home, 16);
            XRefreshView refresh = (XRefreshView) page.findViewById(R.id.custom_view);
            refresh.notifyLoadMore();
            assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 17));
            assertEquals("故事17", text(row(list, 16), R.id.title));
            refresh.notifyLoadMore();
            assertTrue(TestSupport.idleUntil(() -> !refresh.getPullLoadEnable()));
            assertEquals(17, list.getAdapter().getCount());
        } finally {
            for (int i = 1; i <= 17; i++) {
                long fid = 300000 + i;
                // fid is a fresh variable in every pass, so each lambda captures its own id.
                call(back -> HttpUtils.operateFavorite(fid, "", false, RuntimeEnvironment.getApplication(), "unfav", back));
            }
        }
    }

    // ---- H8: history ----

    @Test
    public void historyListsTheCurrentSpeakersStoriesAndPlaysOneAgain() {
        // Rows go straight into the new database: two for the living-room speaker and one for the
        // bedroom. Only the current speaker's two should be listed, the second one inserted first.
        KARDBHelper db = KARDBHelper.newInstance(RuntimeEnvironment.getApplication());
        db.insertHistoryStory(new HistoryStory(null, "守株待兔", "小宝姐姐", 300001, 300, 1200, LIVING_ROOM, 1000));
        db.insertHistoryStory(new HistoryStory(null, "丑小鸭", "故事爷爷", 300049, 420, 56789, LIVING_ROOM, 2000));
        db.insertHistoryStory(new HistoryStory(null, "小红帽", "故事爷爷", 300052, 400, 100, BEDROOM, 3000));
        HomeActivity home = homeWithCards();
        story(home).getView().findViewById(R.id.tv_history).performClick();
        ListView list = (ListView) page(home, HistoryFragment.class).getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("丑小鸭", text(row(list, 0), R.id.title));

        // The second row is the first story inserted; it plays with the HISTORY play-list type.
        tapRow(list, 1);
        Intent player = started(home, MusicActivity.class);
        assertEquals(PlayListEnum.HISTORY.getType(), player.getIntExtra("plType", 0));
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, player).setup().get();
        assertTrue(TestSupport.idleUntil(() -> "守株待兔".equals(text(music.getWindow().getDecorView(), R.id.tv_music_name))));
    }

    // ---- H9: search ----

    private static void search(SearchActivity search, String words) {
        ((EditText) search.findViewById(R.id.et_search)).setText(words);
        search.findViewById(R.id.tv_search).performClick();
    }

    private static int count(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void searchFindsAlbumsAndTracksOpensOrPlaysThemAndKeepsTheWords() {
        // Sets the current speaker directly, since search is opened here without the home screen.
        SharedPreferencesHelper.setUdId(RuntimeEnvironment.getApplication(), LIVING_ROOM);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(search, "童话");
        // "童话" matches two albums and no tracks, so the tracks heading is hidden.
        assertTrue(TestSupport.idleUntil(() -> count(search, R.id.lv_album) == 2 && count(search, R.id.lv_audio) == 0));
        assertEquals(View.GONE, search.findViewById(R.id.tv_audio_title).getVisibility());
        tapRow((ListView) search.findViewById(R.id.lv_album), 0);
        assertEquals("2003", started(search, StoryContentListActivity.class).getStringExtra("albumId"));

        // "小" matches three tracks and no albums; a track opens the player with the SEARCH
        // play-list type.
        search(search, "小");
        assertTrue(TestSupport.idleUntil(() -> count(search, R.id.lv_audio) == 3 && count(search, R.id.lv_album) == 0));
        tapRow((ListView) search.findViewById(R.id.lv_audio), 0);
        assertEquals(PlayListEnum.SEARCH.getType(), started(search, MusicActivity.class).getIntExtra("plType", 0));

        search(search, "恐龙");
        // A search with no results shows tv_nothing.
        assertTrue(TestSupport.idleUntil(() -> search.findViewById(R.id.tv_nothing).getVisibility() == View.VISIBLE));

        // the words searched, newest first, in one row; one tapped searches again
        ViewGroup words = (ViewGroup) ((LineFeedLinearLayout) search.findViewById(R.id.ll_words)).getChildAt(0);
        // Three searches give three words in one row, the newest first, so the word at index 2 is
        // the first search.
        assertEquals(3, words.getChildCount());
        assertEquals("恐龙", ((TextView) words.getChildAt(0)).getText().toString());
        words.getChildAt(2).performClick();
        assertTrue(TestSupport.idleUntil(() -> count(search, R.id.lv_album) == 2));
        assertEquals("童话", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
    }

    @Test
    public void wordsFillRowsToTheWidthAndOneRemovedByItsKeyLeavesTheRest() {
        // The layout is used alone here, outside any screen.
        LineFeedLinearLayout words = new LineFeedLinearLayout(RuntimeEnvironment.getApplication());
        java.util.List<View> views = new java.util.ArrayList<>();
        for (String key : new String[]{"a", "b", "c"}) {
            View word = new View(RuntimeEnvironment.getApplication());
            // two of them are wider than a row
            word.setMinimumWidth(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 2);
            word.setTag(key);
            views.add(word);
        }
        // addView(List) wraps the words into rows, and the rows become the layout's children.
        words.addView(views);
        assertEquals(3, words.getChildCount());
        words.removeView("b");
        assertEquals(2, words.getChildCount());
        // Three words give three rows here, one word in each. Removing the view tagged "b" drops
        // its row, and "c" moves up into the second row.
        assertEquals("c", ((ViewGroup) words.getChildAt(1)).getChildAt(0).getTag());
    }
}
