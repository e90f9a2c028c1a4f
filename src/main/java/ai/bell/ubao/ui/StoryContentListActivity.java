/*
 * Shows the tracks of one album, or a list of tag entries, and lets the user start playback on the
 * bound device. onCreate reads the album from the Intent and the saved "select_program" JSON,
 * fills the header, then either pages through the album with getAudio or loads one tag list with
 * getSubcategory. Every network reply goes through okCallBack, which picks its branch by the
 * request tag string. The highlighted row is the entry whose id equals select_fID, and it is
 * re-applied in onResume, after each audio page and on pushed messages. Device status is fetched
 * in onResume and cached in shared preferences; that cache gates clicks and drives the animated
 * icon at the top right.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.StoryContentListAdapter;
import ai.bell.ubao.dao.TagContentDB;
import ai.bell.ubao.model.AudioBean;
import ai.bell.ubao.model.AudioContent;
import ai.bell.ubao.model.CSCResponseCommonBean;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.model.PlayListEnum;
import ai.bell.ubao.model.PlayerItem;
import ai.bell.ubao.model.SelectStoryData;
import ai.bell.ubao.model.TagBean;
import ai.bell.ubao.util.DialogUtils;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.RoundCornerImageView;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.unikar.karlibrary.model.AlbumTagEnum;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The content layout is inflated into the rl_body container of the window's existing layout, not
 * set with setContentView, so the title bar views looked up later (text_title, img_right,
 * btn_back) come from that outer layout.
 */
public class StoryContentListActivity extends BaseActivity {

    String TAG = StoryContentListActivity.class.getSimpleName();
    private TextView text_title;
    private Context mContext;
    private TextView tvName, tv_num;
    private LinearLayout btn_back;
    private ImageView img_right;
    private ListView listView;
    private StoryContentListAdapter adapter;
    private String album;
    private String displayName;
    private String url;
    private String albumId;
    private String album_type;
    private RelativeLayout rl_data;
    private LinearLayout ll_no_data;
    private XRefreshView refreshView;
    /**
     * These strings are used both as OkHttp tags, so onDestroy can cancel by them, and as the keys
     * okCallBack compares against to decide which reply it is handling.
     */
    private final String GET_AUDIO = "get_audio";
    private final String GET_AUDIO_MORE = "get_audio_more";
    private final String GET_CP = "get_cp";
    private final String QUERY_DEVICE_STATUS = "query_device_status";
    private final String GET_SUBCATEGORY = "get_subcategory";
    private final int HANDLER_LOAD_AFTER = 101;
    /**
     * The page number is 1-based. It is raised only after a successful reply, so a failed
     * load-more asks for the same page again. Example: the first load sends 1 and leaves 2, and
     * the next pull-up sends 2.
     */
    private int pageIndex = 1;
    /**
     * A page with fewer rows than this is taken as the last page and turns pull-up loading off.
     */
    private int pageSize = 20;
    /**
     * The first album page replaces this list. Later pages are appended to it before the adapter
     * is notified. In tag mode it stays the empty list it starts as, which the GET_CP branch uses
     * to choose the playlist type.
     */
    private List<AudioContent> audioContentList = new ArrayList<>();
    /**
     * -1 means nothing is selected. Otherwise it holds the fid from the saved "select_program"
     * data and is compared with each row to find the one to highlight.
     */
    private long select_fID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent and then added with MATCH_PARENT params, so the list fills
        // the whole body container.
        View contentView = getLayoutInflater().inflate(R.layout.activity_story_content_list, null);
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_body.addView(contentView, params);
        // Shows the right-hand container and icon, which later open MusicActivity and show play
        // state.
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_right).setVisibility(View.VISIBLE);
        mContext = this;
        album = getIntent().getStringExtra("album");
        displayName = getIntent().getStringExtra("displayName");
        url = getIntent().getStringExtra("url");
        albumId = getIntent().getStringExtra("albumId");
        select_fID = -1;
        // The saved program is read as JSON into SelectStoryData. When parsing gives null, album
        // keeps its Intent value and select_fID stays -1.
        String story_json = getSharedPreferences("karrobot_shared", MODE_PRIVATE).getString("select_program", "");
        SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
        if (selectStoryData != null) {
            // The Intent's album wins. The saved program's album is used only when the Intent has
            // none.
            if (album == null) {
                album = selectStoryData.getAlbum();
            }
            select_fID = selectStoryData.getfID();
        }
        // Must run after url, displayName and album are set, because it reads all three for the
        // header.
        setTitleName();
        // Views must exist before the next step, which can call refreshView.setPullLoadEnable, and
        // before any reply callback touches listView or the empty-state views.
        initView();
        pageIndex=1;
        album_type = getIntent().getStringExtra("album_type");
        //标签的跳转，不能加载更多
        if (TextUtils.isEmpty(album_type)) {
            getAudio(GET_AUDIO);
        } else {
            refreshView.setPullLoadEnable(false);
            getSubcategory();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each pending request is cancelled by the same tag it was sent with.
        OkHttpUtils.getInstance().cancelTag(GET_AUDIO);
        OkHttpUtils.getInstance().cancelTag(GET_AUDIO_MORE);
        OkHttpUtils.getInstance().cancelTag(GET_CP);
        OkHttpUtils.getInstance().cancelTag(GET_SUBCATEGORY);
    }

    /**
     * Pushed messages are parsed for an integer "id". If parsing fails, msgId stays -1 and only
     * the icon update at the end runs. For id 1003, where the message's udid matches the bound
     * device, the saved program is re-read and the matching row is highlighted again.
     */
    @Override
    protected void receivedMsg(String msg) {
        String udid = SharedPreferencesHelper.getUdId(StoryContentListActivity.this);
        int msgId = -1;
        try {
            JsonParser parse = new JsonParser();  //创建json解析器
            JsonObject json = (JsonObject) parse.parse(msg);  //创建jsonObject对象
            msgId = json.get("id").getAsInt();
        } catch (Exception e) {

        }
        if (msgId == 1003) {
            PlayerItem temp_playerItem = JsonParseUtil.json2Object(msg, PlayerItem.class);
            if (temp_playerItem != null) {
                if (udid.equals(temp_playerItem.getUdid())) {
                    String story_json = getSharedPreferences("karrobot_shared", MODE_PRIVATE).getString("select_program", "");
                    SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
                    if (selectStoryData != null) {
                        select_fID = selectStoryData.getfID();
                    }
                    if (adapter != null && listView != null) {
                        // The selection is cleared first, so if the new fid is in neither list, no
                        // row stays highlighted.
                        adapter.setSelectedIndex(-1);
                        // The labelled block lets break select leave both loops once a match is
                        // found. The album rows are searched first, then the tag rows.
                        select:
                        if (select_fID != -1) {
                            //扫描当前listView,如果找到新的，则设置选中
                            for (int i = 0; audioContentList != null && i < audioContentList.size(); i++) {
                                if (audioContentList.get(i).getFid() == select_fID) {
                                    listView.setSelection(i);
                                    adapter.setSelectedIndex(i);
                                    break select;
                                }
                            }
                            // Tag rows are matched by getAlbumId against the same select_fID that
                            // album rows match by fid.
                            for (int i = 0; adapter.tagContentDB != null && i < adapter.tagContentDB.size(); i++) {
                                if (adapter.tagContentDB.get(i).getAlbumId() == select_fID) {
                                    listView.setSelection(i);
                                    adapter.setSelectedIndex(i);
                                    break select;
                                }
                            }
                        }
                    }
                }
            }
        }


        // Uses the status cache written by the QUERY_DEVICE_STATUS reply. The icon animates only
        // when the bound device's online value is not 2 and its playing value is not 2; every
        // other combination stops it. Only the first entry with the bound udid is used.
        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(StoryContentListActivity.this));
        if (deviceStatusList != null) {
            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                if (udid.equals(deviceStatus.getUdid())) {
                    if (deviceStatus.getOnline() == 2) {
                        if(deviceStatus.getPlaying()==2){
                            AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
                            animation.stop();
                        }else{
                            AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
                            animation.stop();
                        }
                    } else {
                        if(deviceStatus.getPlaying()==2){
                            AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
                            animation.stop();
                        }else{
                            AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
                            animation.start();
                        }
                    }
                    break;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setTitleName() {

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.album_list));
        tvName = (TextView) findViewById(R.id.tvName);
        tv_num = (TextView) findViewById(R.id.tv_num);
        RoundCornerImageView iv_avatar = (RoundCornerImageView) findViewById(R.id.iv_avatar);
        ImageLoaderUtils.getInstance().getImgFromNetByUrlWithLeft(url, iv_avatar, R.drawable.im_music_cover);
        if (TextUtils.isEmpty(displayName)) {
            if (TextUtils.isEmpty(album)) {
                tvName.setText("宋词");
            } else {
                tvName.setText(album);
            }
        } else {
            tvName.setText(displayName);
        }

    }

    /**
     * When album_type is empty, the SUBCATEGORY tag name is used. The reply arrives in the
     * GET_SUBCATEGORY branch and replaces the whole list.
     */
    public void getSubcategory() {
        if (TextUtils.isEmpty(album_type)) {
            album_type = AlbumTagEnum.SUBCATEGORY.getName();
        }
        HttpUtils.getTagList(this, album_type, album, GET_SUBCATEGORY, okCallBack);

    }

    /**
     * The tag passed in decides how the reply is handled: GET_AUDIO replaces the list and
     * GET_AUDIO_MORE appends to it. pageIndex is read here but only changed in the reply.
     */
    public void getAudio(String tag) {
        HttpUtils.getAudioNew(this, album, pageIndex, pageSize,albumId, tag, okCallBack);
    }

    public void loadLocalData() {

    }

    /**
     * Skipped entirely when judgeClikFast() returns true. The icon animation is started before the
     * server answers. Album mode sends albumId with the ALBUM playlist type, and tag mode sends an
     * empty album id with the SEARCH type. The reply is handled in the GET_CP branch, where a
     * progress dialog is shown between onBefore and onAfter.
     */
    public void play(long fID) {
        if (!judgeClikFast()) {
            play(fID, album);
            if (img_right != null) {
                AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
                animation.start();
                img_right.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(album_type)) {
                HttpUtils.playNew(fID, albumId, String.valueOf(PlayListEnum.ALBUM.getType()), mContext, GET_CP, okCallBack);
            } else {
                HttpUtils.playNew(fID, "", String.valueOf(PlayListEnum.SEARCH.getType()), mContext, GET_CP, okCallBack);

            }
        }
    }

    private void initView() {
        rl_data = (RelativeLayout) findViewById(R.id.rl_data);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        listView = (ListView) findViewById(R.id.listView);
        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Pull-down refresh is off, and onRefresh is empty to match. Only pull-up loading fetches
        // data.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        refreshView.setAutoRefresh(false);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);

        btn_back.setOnClickListener(clickListener);

        img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setOnClickListener(clickListener);
        // The music_playing drawable is set here. Every later cast of img_right's drawable to
        // AnimationDrawable relies on this, and it starts stopped until a status says otherwise.
        img_right.setImageResource(R.drawable.music_playing);
        AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
        animation.stop();
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Requests the page at the current pageIndex. onAfter for this tag ends the
                // load-more state.
                getAudio(GET_AUDIO_MORE);

            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });
        // A click needs a bound udid and no cached status with online value 2 for that udid.
        // Otherwise a toast is shown and nothing is played.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }
                String udid = SharedPreferencesHelper.getUdId(StoryContentListActivity.this);
                if (udid==null||udid.equals("")) {
                    Toaster.showShortToast(StoryContentListActivity.this, "请先绑定设备");
                    return;
                }
                List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(StoryContentListActivity.this));
                if (deviceStatusList != null) {
                    for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                        if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                            Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.device_off_line));
                            return;
                        }
                    }
                }
                // The row is highlighted before the play request is sent, so the selection shows
                // even if the request later fails.
                adapter.setSelectedIndex(position);
                playAudio(adapter.getItemFid(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes device status each time the screen returns, and the reply updates the cache
        // and the icon.
        queryDeviceStatus();
        // The saved program may have changed while another screen was in front, so the highlight
        // is recomputed from it. The first match returns, and album rows are checked before tag
        // rows.
        String story_json = getSharedPreferences("karrobot_shared", MODE_PRIVATE).getString("select_program", "");
        SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
        if (selectStoryData != null) {
            select_fID = selectStoryData.getfID();
        }
        if (adapter != null && listView != null) {
            adapter.setSelectedIndex(-1);
            if (select_fID != -1) {
                //扫描当前listView,如果找到新的，则设置选中
                for (int i = 0; audioContentList != null && i < audioContentList.size(); i++) {
                    if (audioContentList.get(i).getFid() == select_fID) {
                        listView.setSelection(i);
                        adapter.setSelectedIndex(i);
                        return;
                    }
                }
                for (int i = 0; adapter.tagContentDB != null && i < adapter.tagContentDB.size(); i++) {
                    if (adapter.tagContentDB.get(i).getAlbumId() == select_fID) {
                        listView.setSelection(i);
                        adapter.setSelectedIndex(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 查询已绑定设备的在线状态
     *
     */
    public void queryDeviceStatus() {
        // Uses the stored list of the user's devices. When that is null or empty, a one-entry list
        // is built from the current udid and device appkey, so one device is always queried.
        List<DeviceUniqueInfo> deviceUniqueInfos = JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(this));
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            if (deviceUniqueInfos == null) {
                deviceUniqueInfos = new ArrayList<>();
            }
            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
            deviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(this));
            deviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(this));
            deviceUniqueInfos.add(deviceUniqueInfo);
        }
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            return;
        }
        HttpUtils.queryDeviceStatusNew(this, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
    }

    public void playAudio(long fID) {
        if (!TextUtils.isEmpty(fID + "")) {
            play(fID);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * The back button finishes with the same leftToRight transition as the system back key. The
     * right icon runs the same bound-device and cached-status checks as a row click, then opens
     * MusicActivity with the cover url and isCP set to false.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.img_right:
                    String udid = SharedPreferencesHelper.getUdId(StoryContentListActivity.this);
                    if (udid == null || udid.equals("")) {
                        Toaster.showShortToast(mContext, "请先绑定设备");
                        return;
                    }
                    List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(StoryContentListActivity.this));
                    if (deviceStatusList != null) {
                        for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                            if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                                Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.device_off_line));
                                return;
                            }
                        }
                    }
                    Intent intent = new Intent(mContext, MusicActivity.class);
                    intent.putExtra("music_avatar", url);
                    intent.putExtra("isCP", false);
                    startActivity(intent);
                    rightToLeft();

                    break;
            }

        }
    };

    /**
     * Dispatches on the tag each request was sent with. Only GET_CP shows a blocking dialog, which
     * onAfter dismisses, and onAfter also ends pull-up loading for GET_AUDIO_MORE.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            if (tag.equals(GET_CP)) {
                DialogUtils.showDialog(StoryContentListActivity.this, "点播中...");
            }
        }

        @Override
        public void onAfter(Object tag) {
            if (tag.equals(GET_CP)) {
                DialogUtils.dismissDialog();
            } else if (tag.equals(GET_AUDIO_MORE)) {
                refreshView.stopLoadMore();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Only a failed first album page switches to the empty-state view. Failures under
            // other tags leave the current screen as it is.
            if (tag.equals(GET_AUDIO)) {
                rl_data.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {

            // On err 0 the page counter advances and the header shows the server's total counter
            // followed by "首". A non-empty list replaces audioContentList and gets a new adapter.
            // Example: counter 35 and 20 rows, so pageIndex goes from 1 to 2 and loading stays on.
            // A null, failed or empty reply shows the empty-state view.
            if (tag.equals(GET_AUDIO)) {
                AudioBean audioBean = JsonParseUtil.json2Object(response.toString(), AudioBean.class);
                if (audioBean != null) {
                    if (audioBean.getErr() == 0) {
                        pageIndex++;
                        tv_num.setText(audioBean.getCounter() + "首");
                        if (audioBean.getList() != null && audioBean.getList().size() > 0) {
                            rl_data.setVisibility(View.VISIBLE);
                            ll_no_data.setVisibility(View.GONE);
                            audioContentList = audioBean.getList();
                            //不足一页时关闭上拉加载更多
                            if (audioContentList.size() < pageSize) {
                                refreshView.setPullLoadEnable(false);
                            }
                            adapter = new StoryContentListAdapter(StoryContentListActivity.this, audioContentList, null);
                            listView.setAdapter(adapter);
                            setCurrentPlayItem();
                        } else {
                            rl_data.setVisibility(View.GONE);
                            ll_no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rl_data.setVisibility(View.GONE);
                        ll_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    rl_data.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }

            } else if (tag.equals(GET_AUDIO_MORE)) {
                // Rows are appended, and an adapter is created only if none exists yet. A null or
                // failed reply shows a request_error toast and keeps the rows already loaded.
                final AudioBean audioBean = JsonParseUtil.json2Object(response.toString(), AudioBean.class);
                if (audioBean != null) {
                    if (audioBean.getErr() == 0) {
                        pageIndex++;
                        if (audioBean.getList() != null) {
                            audioContentList.addAll(audioBean.getList());
                            if (adapter == null) {
                                adapter = new StoryContentListAdapter(StoryContentListActivity.this, audioContentList, null);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The size of this page is checked, not the total. Example: with 35
                            // rows overall, the second page brings 15 < 20, so loading turns off
                            // and pageIndex ends at 3.
                            if (audioBean.getList().size() < pageSize) {
                                refreshView.setPullLoadEnable(false);
                            }
                            // Re-runs the highlight, since the saved fid may be on the page just
                            // added.
                            setCurrentPlayItem();
                        }
                    } else {
                        Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.request_error));
                    }

                } else {
                    Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.request_error));
                }

            } else if (tag.equals(GET_CP)) {
                // errorCode 0 opens MusicActivity. plType is ALBUM when album rows are loaded and
                // SEARCH otherwise, which is the case in tag mode, where the list stays empty.
                // Codes 3008 and 4001 show the device_off_line toast, and any other code shows the
                // server's message.
                CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), CSCResponseCommonBean.class);
                if (responseCommonBean != null) {
                    if (responseCommonBean.getErrorCode() == 0) {
                        Intent intent = new Intent(StoryContentListActivity.this, MusicActivity.class);
                        if (audioContentList != null && audioContentList.size() != 0) {
                            intent.putExtra("plType", PlayListEnum.ALBUM.getType());
                        } else {
                            intent.putExtra("plType", PlayListEnum.SEARCH.getType());
                        }
                        intent.putExtra("music_avatar", url);
                        startActivity(intent);
                        rightToLeft();
                    } else if (responseCommonBean.getErrorCode() == 3008 || responseCommonBean.getErrorCode() == 4001) {
                        Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.device_off_line));
                    } else {
                        Toaster.showShortToast(StoryContentListActivity.this, responseCommonBean.getMessage());
                    }

                } else {
                    Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.request_error));
                }

            } else if (tag.equals(QUERY_DEVICE_STATUS)) {
                // A successful reply is saved with setDeviceStatus, and that cache is what
                // receivedMsg, the click checks and setCurrentPlayItem read. Here the icon
                // animates only when the bound device's online value is not 2 and its playing
                // value is 1.
                DeviceStatusBean deviceStatusBean = JsonParseUtil.json2Object(response.toString(), DeviceStatusBean.class);
                String udid = SharedPreferencesHelper.getUdId(StoryContentListActivity.this);
                if (deviceStatusBean != null && deviceStatusBean.getErr() == 0 && deviceStatusBean.getList() != null) {
                    SharedPreferencesUtils.setDeviceStatus(StoryContentListActivity.this, JsonParseUtil.object2Json(deviceStatusBean.getList()));
                    if (img_right != null) {
                        for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()) {
                            if (deviceStatus.getUdid().equals(udid)) {
                                if (deviceStatus.getOnline() == 2) {
                                    if(deviceStatus.getPlaying()==1){
                                        AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
                                        animation.stop();
                                    }else{
                                        AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
                                        animation.stop();
                                    }
                                } else {
                                    if(deviceStatus.getPlaying()==1){
                                        AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
                                        animation.start();
                                    }else{
                                        AnimationDrawable animation = (AnimationDrawable) img_right.getDrawable();
                                        animation.stop();
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            } else if (tag.toString().equals(GET_SUBCATEGORY)) {

                // The whole tag list is shown at once, and its size becomes the count in the
                // header. The adapter gets null for album rows, so later highlighting matches only
                // tag rows through adapter.tagContentDB.
                TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                if (tagBean != null) {
                    if (tagBean.getErrorCode() == 0) {
                        if (tagBean.getList() != null) {
                            rl_data.setVisibility(View.VISIBLE);
                            ll_no_data.setVisibility(View.GONE);
                            List<TagContentDB> tagContentDBs = tagBean.getList();
                            tv_num.setText(tagContentDBs.size() + "首");
                            adapter = new StoryContentListAdapter(StoryContentListActivity.this, null, tagContentDBs);
                            listView.setAdapter(adapter);
                        } else {
                            rl_data.setVisibility(View.GONE);
                            ll_no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rl_data.setVisibility(View.GONE);
                        ll_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    rl_data.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Highlights the saved fid after an album page loads, but only among album rows. It returns
     * early without a bound udid, or when the cached status for that udid has online value 2. It
     * does not clear an earlier highlight when there is no match.
     */
    private void setCurrentPlayItem() {
        String udid = SharedPreferencesHelper.getUdId(StoryContentListActivity.this);
        if (udid == null || udid.equals("")) {
            return;
        }
        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(StoryContentListActivity.this));
        if (deviceStatusList != null) {
            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                    return;
                }
            }
        }
        if (select_fID != -1) {
            //扫描当前listView,如果找到新的，则设置选中
            for (int i = 0; audioContentList != null && i < audioContentList.size(); i++) {
                if (audioContentList.get(i).getFid() == select_fID) {
                    listView.setSelection(i);
                    adapter.setSelectedIndex(i);
                    return;
                }
            }
        }

    }
}
