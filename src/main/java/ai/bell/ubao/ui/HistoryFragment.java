/*
 * Lists the current device's play history from the local database and lets the user play one item
 * on the device again. loadHistory rebuilds historyList and a new adapter each time the fragment
 * resumes or becomes visible. A tap first checks that a device is bound and not marked offline in
 * the cached status, then play() sends a request tagged GET_CP. On success the callback highlights
 * the tapped row, calls the two-argument play and opens MusicActivity with the history playlist
 * type. click_position and click_fID carry the tap across to that asynchronous callback.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.StoryContentListAdapter;
import ai.bell.ubao.dao.HistoryStory;
import ai.bell.ubao.dao.KARDBHelper;
import ai.bell.ubao.model.AudioContent;
import ai.bell.ubao.model.CSCResponseCommonBean;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.model.PlayListEnum;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
 * 播放历史：当前设备最近播放的节目，点一项在设备上重新点播
 */
public class HistoryFragment extends BaseV4Fragment {

    private View view;
    private ListView listView;
    private RelativeLayout rl_nothing;
    private BaseActivity activity;
    private StoryContentListAdapter adapter;
    /**
     * Backing list for the adapter, shared by loadHistory, which refills it, and the item click
     * handler, which indexes it by position.
     */
    private List<AudioContent> historyList = new ArrayList<>();
    private final String GET_CP = "get_cp";
    /**
     * Position and fid of the last tapped item, saved before the request so the response handler
     * can highlight that row and pass on that fid.
     */
    private int click_position;
    private long click_fID;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity or this cast throws; the reference is then used for
        // preferences, database access, toasts and requests.
        this.activity = (BaseActivity) activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in the field, so later onCreateView calls return the
        // same view without binding the listener again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_history, container, false);
            listView = (ListView) view.findViewById(R.id.listView);
            rl_nothing = (RelativeLayout) view.findViewById(R.id.rl_nothing);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String udid = SharedPreferencesHelper.getUdId(activity);
                    // With no bound device id there is nothing to play on; an empty string is
                    // treated the same as null.
                    if (udid == null || udid.equals("")) {
                        Toaster.showShortToast(activity, "请先绑定设备");
                        return;
                    }
                    List<DeviceStatusBean.DeviceStatus> statuses = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(activity));
                    if (statuses != null) {
                        for (DeviceStatusBean.DeviceStatus deviceStatus : statuses) {
                            // An online value of 2 for the bound device blocks the tap as offline;
                            // a missing or unparsable cached status list lets the tap go through.
                            if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                                Toaster.showShortToast(activity, getString(R.string.device_off_line));
                                return;
                            }
                        }
                    }
                    click_position = position;
                    // position indexes historyList directly, which lines up with the rows because
                    // the adapter is built on this same list.
                    play(historyList.get(position).getFid());
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view != null check skips loading when visibility changes before onCreateView has
        // created listView and rl_nothing, which loadHistory uses.
        if (isVisibleToUser && view != null) {
            loadHistory();
        }
    }

    /**
     * 读出当前设备的播放历史（最新的在前）
     */
    public void loadHistory() {
        // Cleared first so repeated resumes don't duplicate rows; a null query result leaves the
        // list empty.
        historyList.clear();
        List<HistoryStory> stories = KARDBHelper.newInstance(activity).queryAllHistoryStory(SharedPreferencesHelper.getUdId(activity));
        if (stories != null) {
            for (HistoryStory story : stories) {
                AudioContent audioContent = new AudioContent();
                audioContent.setN(story.getN());
                audioContent.setArtist(story.getArtist());
                audioContent.setFid(story.getFid());
                audioContent.setDs(story.getDs());
                audioContent.setC(story.getC());
                historyList.add(audioContent);
            }
        }
        // A fresh adapter on every load also drops any earlier selection highlight.
        adapter = new StoryContentListAdapter(activity, historyList, null);
        listView.setAdapter(adapter);
        // Exactly one of the empty placeholder and the list is visible, chosen by whether the list
        // is empty.
        rl_nothing.setVisibility(historyList.size() == 0 ? View.VISIBLE : View.GONE);
        listView.setVisibility(historyList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void play(long fID) {
        // The tap is dropped when judgeClikFast reports that it came too soon after the previous
        // one.
        if (judgeClikFast()) {
            return;
        }
        click_fID = fID;
        // The history playlist type goes out as a decimal string, and the GET_CP tag lets
        // onResponse recognise the reply and onDestroy cancel it.
        HttpUtils.playNew(fID, "", PlayListEnum.HISTORY.getType() + "", activity, GET_CP, okCallBack);
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Toaster.showShortToast(activity, getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Only GET_CP replies are handled. errorCode 0 means success, any other code shows the
            // server's message, and an unparsable body shows a generic error.
            if (tag.equals(GET_CP)) {
                CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), CSCResponseCommonBean.class);
                if (responseCommonBean != null) {
                    if (responseCommonBean.getErrorCode() == 0) {
                        adapter.setSelectedIndex(click_position);
                        play(click_fID, activity);
                        Intent intent = new Intent(activity, MusicActivity.class);
                        // plType tells MusicActivity which playlist type to send with its own play
                        // requests.
                        intent.putExtra("plType", PlayListEnum.HISTORY.getType());
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Toaster.showShortToast(activity, responseCommonBean.getMessage());
                    }
                } else {
                    Toaster.showShortToast(activity, getString(R.string.request_error));
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(GET_CP);
    }
}
