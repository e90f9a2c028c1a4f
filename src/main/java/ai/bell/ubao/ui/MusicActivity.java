/*
 * Player screen that drives either a remote device or the phone itself, chosen by select_udid,
 * where an empty string means this phone. For a device, play, pause/resume, next and favourites go
 * out as HTTP requests that share one callback keyed by tag. Each play or control success fetches
 * the device play list again, and showPlaying highlights the playing item and records it into
 * local history. A push message 1003 for the selected device triggers the same refresh. For the
 * phone, a MediaPlayer created on first use plays the list's URLs in order and wraps back to the
 * start. Device names come from a DEVICE_INFO request, and online status is cached from
 * QUERY_DEVICE_STATUS.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.MusicAdapter;
import ai.bell.ubao.adapter.SelectDeviceAdapter;
import ai.bell.ubao.dao.HistoryStory;
import ai.bell.ubao.dao.KARDBHelper;
import ai.bell.ubao.model.AudioContent;
import ai.bell.ubao.model.CSCResponseCommonBean;
import ai.bell.ubao.model.DeviceInfoBean;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.model.OperateBean;
import ai.bell.ubao.model.PlayListEnum;
import ai.bell.ubao.model.PlayerList;
import ai.bell.ubao.model.PlayerStatusBean;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.util.ComparatorMusic;
import ai.bell.ubao.util.DialogUtils;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.lib.push.CommonPushManager;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 播放器：选中设备正在播放的内容和播放列表，点播、暂停/继续、下一首、收藏，选择播放的设备
 */
public class MusicActivity extends BaseActivity {

    String TAG = "MusicActivity";
    /**
     * 选中的播放设备，""为本机（设备列表的第一行）
     */
    public String select_udid = "";
    private Context mContext;
    private ImageView iv_cover;
    private ImageView iv_play;
    private TextView tv_music_name;
    private TextView tv_device;
    private ListView lv_music;
    private MusicAdapter adapter;
    private PopupWindow selectPop;
    /**
     * Current play list shown by the adapter. Each GET_PLAY_LIST success refills it, and positions
     * in it drive both highlighting and local playback.
     */
    private List<PlayerList.PlayingItemVO> playingItems = new ArrayList<>();
    /**
     * Choices for the device picker. Index 0 is the entry for this phone with an empty udid, added
     * in the DEVICE_INFO handler.
     */
    private List<DeviceInfoBean.DeviceInfo> deviceInfos = new ArrayList<>();
    /**
     * Playlist type sent with each play request. It starts from the intent extra, is replaced for
     * collection or search entries, and follows any non-zero type the device reports.
     */
    private int plType;
    /**
     * 设备是否正在播放
     */
    private boolean isPlaying;
    /**
     * Item whose favourite state was last requested. The OPERATE_FAV reply flips this item's flag,
     * so a second tap before the first reply moves the target.
     */
    private PlayerList.PlayingItemVO favItem;
    /**
     * 选中本机时在本机播放
     */
    private MediaPlayer mediaPlayer;
    /**
     * Index into playingItems of the item playing locally; -1 means nothing is loaded, and
     * pause/resume then does nothing.
     */
    private int localIndex = -1;
    /**
     * Request tags, used to route replies in okCallBack and all cancelled in onDestroy.
     */
    private final String GET_PLAY_LIST = "get_play_list";
    private final String PLAY = "play";
    private final String PLAY_CONTROL = "play_control";
    private final String OPERATE_FAV = "operate_fav";
    private final String DEVICE_INFO = "device_info";
    private final String QUERY_DEVICE_STATUS = "query_device_status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_music, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        setTitle(getString(R.string.music_title));
        mContext = this;
        // Starts on the device stored as current; an empty stored value selects this phone.
        select_udid = SharedPreferencesHelper.getUdId(this);
        plType = getIntent().getIntExtra("plType", PlayListEnum.DEFAULT.getType());
        initView();
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(getIntent().getStringExtra("music_avatar"), iv_cover, R.drawable.im_music_cover);
        queryDevices();

        // 从“更多”弹窗进入时带着要播放的音频，先点播它
        AudioContent audioContent = (AudioContent) getIntent().getSerializableExtra("AudioContent");
        if (audioContent != null) {
            // isCollection picks the collection or search playlist type before the request is
            // sent.
            if (getIntent().getBooleanExtra("isCollection", false)) {
                plType = PlayListEnum.COLLECTION.getType();
            } else {
                plType = PlayListEnum.SEARCH.getType();
            }
            // The two-argument play call runs first, then the PLAY request asks the selected
            // device to play the item; a successful reply reloads the list.
            play(audioContent.getFid(), audioContent.getN());
            HttpUtils.playNew(audioContent.getFid(), "", String.valueOf(plType), mContext, PLAY, okCallBack);
        } else {
            // With no incoming item, only the selected device's current list is loaded.
            getPlayList();
        }
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        tv_music_name = (TextView) findViewById(R.id.tv_music_name);
        tv_device = (TextView) findViewById(R.id.tv_device);
        tv_device.setOnClickListener(this);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
        lv_music = (ListView) findViewById(R.id.lv_music);
        adapter = new MusicAdapter(this, playingItems);
        lv_music.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is sent as open on every resume and closed on every pause, so it follows
        // visibility rather than creation.
        uploadPlayerStatus(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadPlayerStatus(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup and the local MediaPlayer are both closed down with the activity.
        if (selectPop != null) {
            selectPop.dismiss();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        OkHttpUtils.getInstance().cancelTag(GET_PLAY_LIST);
        OkHttpUtils.getInstance().cancelTag(PLAY);
        OkHttpUtils.getInstance().cancelTag(PLAY_CONTROL);
        OkHttpUtils.getInstance().cancelTag(OPERATE_FAV);
        OkHttpUtils.getInstance().cancelTag(DEVICE_INFO);
        OkHttpUtils.getInstance().cancelTag(QUERY_DEVICE_STATUS);
    }

    /**
     * 告诉设备播放器界面是否打开（1：打开 0：离开），设备据此上报正在播放的节目（1003）
     */
    private void uploadPlayerStatus(int status) {
        String accountId = SharedPreferencesHelper.getAccountId(this);
        // Nothing is sent while this phone is selected or no account id is stored.
        if (TextUtils.isEmpty(select_udid) || TextUtils.isEmpty(accountId)) {
            return;
        }
        PlayerStatusBean playerStatusBean = new PlayerStatusBean();
        PlayerStatusBean.PlayerStatus playerStatus = new PlayerStatusBean.PlayerStatus();
        // The account id must parse as an int; a non-numeric value throws NumberFormatException
        // here.
        playerStatus.setKa(Integer.parseInt(accountId));
        playerStatus.setUdid(select_udid);
        playerStatus.setStatus(status);
        playerStatusBean.setUploadPlayerStatus(playerStatus);
        // Goes out as JSON through the push channel, not over HTTP.
        CommonPushManager.getInstance().sendMessage(JsonParseUtil.object2Json(playerStatusBean));
    }

    @Override
    protected void receivedMsg(String msg) {
        int msgId = -1;
        String udid = null;
        try {
            // A malformed message or a missing id or udid field is swallowed, leaving msgId at -1
            // or udid null, so the check below fails.
            JsonObject json = (JsonObject) new JsonParser().parse(msg);
            msgId = json.get("id").getAsInt();
            udid = json.get("udid").getAsString();
        } catch (Exception e) {
        }
        // 选中的设备换了节目
        if (msgId == 1003 && select_udid.equals(udid)) {
            getPlayList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            case R.id.iv_play:
                // With this phone selected the button toggles the local player. For a device it
                // sends pause when isPlaying is true and play otherwise, and the icon changes only
                // after the list is refreshed.
                if (TextUtils.isEmpty(select_udid)) {
                    pauseOrGoOnLocal();
                } else if (!judgeClikFast()) {
                    HttpUtils.playControl(select_udid, isPlaying ? "pause" : "play", mContext, PLAY_CONTROL, okCallBack);
                }
                break;
            case R.id.iv_next:
                if (TextUtils.isEmpty(select_udid)) {
                    // Local next wraps around: with 5 items and localIndex 4, (4 + 1) % 5 = 0;
                    // from -1 it starts at item 0.
                    if (playingItems.size() > 0) {
                        playLocal((localIndex + 1) % playingItems.size());
                    }
                } else if (!judgeClikFast()) {
                    HttpUtils.playControl(select_udid, "next", mContext, PLAY_CONTROL, okCallBack);
                }
                break;
            case R.id.tv_device:
                showSelectPop();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and leftToRight then sets the exit
        // transition.
        super.onBackPressed();
        leftToRight();
    }

    public void getPlayList() {
        // 本机没有云端的播放列表
        if (TextUtils.isEmpty(select_udid)) {
            return;
        }
        HttpUtils.getPlayList(select_udid, mContext, GET_PLAY_LIST, okCallBack);
    }

    /**
     * 点播列表中的一项
     */
    public void play(PlayerList.PlayingItemVO item, int position) {
        // Rapid repeat taps are dropped before any local or remote playback starts.
        if (judgeClikFast()) {
            return;
        }
        if (TextUtils.isEmpty(select_udid)) {
            playLocal(position);
            return;
        }
        // The highlight is set straight away; the reload after a successful PLAY sets it again
        // from the fid the device reports as playing.
        adapter.setSelectedIndex(position);
        play(item.getFid(), item.getName());
        HttpUtils.playNew(item.getFid(), "", String.valueOf(plType), mContext, PLAY, okCallBack);
    }

    /**
     * 在本机播放列表中的一项，播完接着播下一项
     */
    private void playLocal(int position) {
        // The MediaPlayer and its listeners are created on first local play and reused; reset()
        // below clears the previous source each time.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepareAsync returns at once, and playback starts here when preparation
                    // completes.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Moves on to the next item when one finishes, wrapping to 0 after the last.
                    playLocal((localIndex + 1) % playingItems.size());
                }
            });
        }
        PlayerList.PlayingItemVO item = playingItems.get(position);
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(item.getUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On IOException from setDataSource the toast shows and localIndex, the highlight and
            // the icon keep their old values.
            Toaster.showShortToast(this, getString(R.string.request_error));
            return;
        }
        // Index and UI are updated right after prepareAsync, so isPlaying is already true while
        // the source is still preparing.
        localIndex = position;
        adapter.setSelectedIndex(position);
        tv_music_name.setText(item.getName());
        isPlaying = true;
        iv_play.setImageResource(R.drawable.icon_music_pause);
    }

    private void pauseOrGoOnLocal() {
        // Does nothing until an item has been loaded locally.
        if (mediaPlayer == null || localIndex == -1) {
            return;
        }
        if (isPlaying) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        isPlaying = !isPlaying;
        iv_play.setImageResource(isPlaying ? R.drawable.icon_music_pause : R.drawable.icon_music_play);
    }

    /**
     * 收藏或取消收藏
     */
    public void operateFav(PlayerList.PlayingItemVO item) {
        favItem = item;
        // Asks for the opposite of the item's current flag; the flag itself changes only when the
        // reply succeeds.
        HttpUtils.operateFavorite(item.getFid(), item.getName(), !item.isFa(), mContext, OPERATE_FAV, okCallBack);
    }

    /**
     * 账号的设备列表（第一行为本机）及其在线状态
     */
    private void queryDevices() {
        // Falls back to a single entry for the stored current device when the cached udid list is
        // missing or empty.
        List<DeviceUniqueInfo> deviceUniqueInfos = JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(this));
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            deviceUniqueInfos = new ArrayList<>();
            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
            deviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(this));
            deviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(this));
            deviceUniqueInfos.add(deviceUniqueInfo);
        }
        // Both requests use the same device list, and their replies arrive independently.
        HttpUtils.getDeviceInfoNew(this, DEVICE_INFO, deviceUniqueInfos, okCallBack);
        HttpUtils.queryDeviceStatusNew(this, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
    }

    private void showSelectPop() {
        View view = getLayoutInflater().inflate(R.layout.popup_select_device, null);
        ListView lv_device = (ListView) view.findViewById(R.id.lv_device);
        lv_device.setAdapter(new SelectDeviceAdapter(this, deviceInfos));
        // A new PopupWindow is built on every open, and selectPop keeps only the latest one. A
        // non-null background together with focusable lets an outside touch or the back key close
        // it.
        selectPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectPop.setFocusable(true);
        selectPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectPop.setAnimationStyle(R.style.anim_menu_bottombar);
        selectPop.showAtLocation((View) findViewById(R.id.rl_body), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 选好设备后关闭选择框，由选中的设备播放
     */
    public void dismissSelectPop() {
        if (selectPop != null) {
            selectPop.dismiss();
        }
        // A device choice becomes the stored current device and stops any local playback; choosing
        // this phone leaves the stored device unchanged.
        if (!TextUtils.isEmpty(select_udid)) {
            SharedPreferencesHelper.setUdId(this, select_udid);
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                localIndex = -1;
            }
        } else {
            // 换到本机：列表留着，点哪项就在本机播哪项
            localIndex = -1;
            adapter.setSelectedIndex(-1);
            tv_music_name.setText("");
            isPlaying = false;
            iv_play.setImageResource(R.drawable.icon_music_play);
        }
        showDeviceName();
        // For this phone getPlayList returns at once, so the list keeps the previous device's
        // items for local playback.
        getPlayList();
    }

    private void showDeviceName() {
        for (DeviceInfoBean.DeviceInfo deviceInfo : deviceInfos) {
            // Shows the nickname, falling back to the udid. An udid not in deviceInfos, for
            // example before DEVICE_INFO has replied, is shown as it is, which is blank for this
            // phone.
            if (select_udid.equals(deviceInfo.getUdid())) {
                tv_device.setText(TextUtils.isEmpty(deviceInfo.getNickName()) ? deviceInfo.getUdid() : deviceInfo.getNickName());
                return;
            }
        }
        tv_device.setText(select_udid);
    }

    /**
     * 正在播放的一项高亮并记入播放历史
     */
    private void showPlaying(PlayerList playerList) {
        // The highlight is cleared first, so a playing fid that is not in the list leaves nothing
        // selected.
        adapter.setSelectedIndex(-1);
        tv_music_name.setText("");
        for (int i = 0; i < playingItems.size(); i++) {
            PlayerList.PlayingItemVO item = playingItems.get(i);
            // Only the first matching item is highlighted. Each refresh that finds it inserts a
            // history record stamped with the current time.
            if (item.getFid() == playerList.getPlayingFid()) {
                adapter.setSelectedIndex(i);
                lv_music.setSelection(i);
                tv_music_name.setText(item.getName());
                HistoryStory historyStory = new HistoryStory();
                historyStory.setN(item.getName());
                historyStory.setArtist(item.getArtist());
                historyStory.setFid(item.getFid());
                // Stored under the selected udid, the same key the history list uses when it
                // queries for the current device.
                historyStory.setUser(select_udid);
                historyStory.setModifyTime(System.currentTimeMillis());
                KARDBHelper.newInstance(mContext).insertHistoryStory(historyStory);
                break;
            }
        }
        // A playing value of 1 means playing; any other value shows the play icon.
        isPlaying = playerList.getPlaying() == 1;
        iv_play.setImageResource(isPlaying ? R.drawable.icon_music_pause : R.drawable.icon_music_play);
    }

    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            // Only PLAY requests show the progress dialog, and onAfter closes it.
            if (tag.equals(PLAY)) {
                DialogUtils.showDialog(MusicActivity.this, "点播中...");
            }
        }

        @Override
        public void onAfter(Object tag) {
            if (tag.equals(PLAY)) {
                DialogUtils.dismissDialog();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Failed lookups of device names and status show nothing; every other failed request
            // shows an error toast.
            if (!tag.equals(QUERY_DEVICE_STATUS) && !tag.equals(DEVICE_INFO)) {
                Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.equals(GET_PLAY_LIST)) {
                PlayerList playerList = JsonParseUtil.json2Object(response.toString(), PlayerList.class);
                if (playerList != null && playerList.getErrorCode() == 0) {
                    playingItems.clear();
                    if (playerList.getList() != null) {
                        playingItems.addAll(playerList.getList());
                    }
                    // Sorted with ComparatorMusic before highlighting, so the index showPlaying
                    // finds matches the displayed row.
                    Collections.sort(playingItems, new ComparatorMusic());
                    // A type of 0 from the device keeps the current plType.
                    if (playerList.getPlType() != 0) {
                        plType = playerList.getPlType();
                    }
                    showPlaying(playerList);
                } else if (playerList != null && (playerList.getErrorCode() == 3008 || playerList.getErrorCode() == 4001)) {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.device_off_line));
                } else {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(PLAY)) {
                CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), CSCResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    // A successful play reply does not carry the new state, so the list is fetched
                    // again to update the highlight and the icon.
                    getPlayList();
                } else if (responseCommonBean != null && (responseCommonBean.getErrorCode() == 3008 || responseCommonBean.getErrorCode() == 4001)) {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.device_off_line));
                } else {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(PLAY_CONTROL)) {
                OperateBean operateBean = JsonParseUtil.json2Object(response.toString(), OperateBean.class);
                // PLAY_CONTROL replies report their result in err rather than errorCode.
                if (operateBean != null && operateBean.getErr() == 0) {
                    getPlayList();
                } else if (operateBean != null && (operateBean.getErr() == 3008 || operateBean.getErr() == 4001)) {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.device_off_line));
                } else {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(OPERATE_FAV)) {
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                // The flag is flipped only after success. With errorCode 0 but no favItem, the
                // next branch shows the server's message instead.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0 && favItem != null) {
                    favItem.setFa(!favItem.isFa());
                    adapter.notifyDataSetChanged();
                    Toaster.showShortToast(MusicActivity.this, getString(favItem.isFa() ? R.string.music_fav_add : R.string.music_fav_cancel));
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(MusicActivity.this, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(DEVICE_INFO)) {
                DeviceInfoBean deviceInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceInfoBean.class);
                if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null) {
                    // The picker list is replaced only when the reply carries a device list;
                    // otherwise the earlier entries stay.
                    deviceInfos.clear();
                    // 第一行为本机
                    DeviceInfoBean.DeviceInfo phone = new DeviceInfoBean.DeviceInfo();
                    phone.setUdid("");
                    phone.setNickName(getString(R.string.music_this_phone));
                    deviceInfos.add(phone);
                    deviceInfos.addAll(deviceInfoBean.getDevInfoList());
                    showDeviceName();
                }
            } else if (tag.equals(QUERY_DEVICE_STATUS)) {
                DeviceStatusBean deviceStatusBean = JsonParseUtil.json2Object(response.toString(), DeviceStatusBean.class);
                if (deviceStatusBean != null && deviceStatusBean.getErr() == 0 && deviceStatusBean.getList() != null) {
                    // HistoryFragment reads this cached status list to block taps for an offline
                    // device.
                    SharedPreferencesUtils.setDeviceStatus(MusicActivity.this, JsonParseUtil.object2Json(deviceStatusBean.getList()));
                }
            }
        }
    };
}
