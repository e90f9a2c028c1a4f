/*
 * Shows the favourites saved for the bound devices as a paged list. Tapping an entry asks the
 * server to play it and then opens the player screen. onResume resets the paging offset cts and
 * calls getCollection with GET_COLLECTION. Pulling up calls it with GET_COLLECTION_MORE. All
 * responses come back through okCallBack, which branches on the request tag: the first page
 * replaces favoriteList and the load-more page appends to it. An item click stores click_position
 * and click_fID before play sends the GET_CP request, so its response can highlight the row and
 * start playback.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.CollectionAdapter;
import ai.bell.ubao.model.CSCResponseCommonBean;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.model.FavoriteBean;
import ai.bell.ubao.model.FavoriteContent;
import ai.bell.ubao.model.PlayListEnum;
import ai.bell.ubao.model.SelectStoryData;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;
import com.unisound.unikar.karlibrary.model.MusicCommonInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class CollectionFragment extends BaseV4Fragment {

    private View view;
    private RelativeLayout rl_nothing;
    private ListView listView;
    /**
     * Host activity captured in onAttach; it supplies preferences, toasts and the request context,
     * so it is null until the fragment is attached.
     */
    private BaseActivity activity;
    private XRefreshView refreshView;
    /**
     * Each of these three tags is used as a request tag, compared in okCallBack to pick the
     * response branch, and cancelled in onDestroy.
     */
    private final String GET_COLLECTION = "get_collection";
    private final String GET_COLLECTION_MORE = "get_collection_more";
    private final String GET_CP = "get_cp";
    /**
     * Holds every favourite loaded so far in display order; GET_COLLECTION clears and refills it,
     * GET_COLLECTION_MORE appends to it.
     */
    private List<FavoriteContent> favoriteList = new ArrayList<>();
    private CollectionAdapter adapter;
    /**
     * Offset sent with each list request: reset to 0 in onResume and set to favoriteList.size()
     * after every successful list response.
     */
    private int cts = 0;
    private int pageSize = 16;
    /**
     * fID of the program saved under select_program, or -1 when there is none or the device is
     * offline; -1 disables row highlighting.
     */
    private long select_fID = -1;
    private int click_position;//点击项的position
    /**
     * fID of the last tap accepted by play(long), read back when the GET_CP response arrives.
     */
    private long click_fID;

    public CollectionFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        this.activity = (BaseActivity) activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so on later calls the same view is returned
        // and initView is not run again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_collection, container, false);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // select_program holds the JSON of the last selected program; an empty or unparsable value
        // yields null and leaves select_fID at -1.
        SharedPreferences preferences = activity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        String story_json = preferences.getString("select_program", "");
        SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
        if (selectStoryData != null && getDeviceStatus()) {
            select_fID = selectStoryData.getfID();
        } else {
            select_fID = -1;
        }
        // Resetting the offset makes the GET_COLLECTION request start from the first item, and
        // re-enabling load-more undoes any earlier end-of-list state.
        cts = 0;
        refreshView.setPullLoadEnable(true);
        getCollection(GET_COLLECTION);
    }

    /**
     * Returns false when no udid is stored, or when a status record for that udid has online == 2;
     * otherwise returns true.
     */
    private boolean getDeviceStatus() {
        String udid = SharedPreferencesHelper.getUdId(activity);
        if (udid != null && !udid.equals("")) {
            List<DeviceStatusBean.DeviceStatus> statuses = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(activity));
            if (statuses != null) {
                for (DeviceStatusBean.DeviceStatus deviceStatus : statuses) {
                    // 2 marks the device as offline
                    if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                        return false;
                    }
                }
            }
            // Reached when no record matches the udid or the status list could not be parsed, both
            // of which count as online.
            return true;
        }
        return false;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        rl_nothing = (RelativeLayout) view.findViewById(R.id.rl_nothing);
        refreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        // Only pull-up loading is used; the header refresh callback below is left empty.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        refreshView.setAutoRefresh(false);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                getCollection(GET_COLLECTION_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }
                // position indexes adapter.list directly, so it must match the list the adapter
                // was built with.
                FavoriteContent item = adapter.list.get(position);
                String udid = SharedPreferencesHelper.getUdId(activity);
                if (udid != null && !udid.equals("")) {
                    //判断设备是否在线
                    List<DeviceStatusBean.DeviceStatus> statuses = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(activity));
                    if (statuses != null) {
                        for (DeviceStatusBean.DeviceStatus deviceStatus : statuses) {
                            if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                                Toaster.showShortToast(activity, getString(R.string.device_off_line));
                                return;
                            }
                        }
                    }
                    // Stored before play so the GET_CP response can highlight this row even after
                    // a later scroll.
                    click_position = position;
                    if (item != null) {
                        if (!TextUtils.isEmpty(item.getfID() + "")) {
                            play(item.getfID());
                        }
                    }
                } else {
                    // No device is bound, so nothing is requested.
                    Toaster.showShortToast(activity, "请先绑定设备");
                }
            }
        });
        rl_nothing.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Public switch between the empty placeholder and the list container.
     */
    public void updateView(boolean isShow) {
        if (isShow) {
            rl_nothing.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        } else {
            rl_nothing.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
            // Only the load-more request is triggered by the XRefreshView footer, so only it needs
            // its loading state stopped.
            if (tag.equals(GET_COLLECTION_MORE)) {
                refreshView.stopLoadMore();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Every tag gets the same toast and no state changes; cts is untouched, so a retry
            // asks for the same offset.
            Toaster.showShortToast(activity, activity.getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.equals(GET_COLLECTION)) {
                FavoriteBean favoriteBean = JsonParseUtil.json2Object(response.toString(), FavoriteBean.class);
                if (favoriteBean != null && favoriteBean.getErrorCode() == 0) {
                    if (favoriteBean.getResult() != null) {
                        // First page: the old items are discarded before the new ones are added.
                        if (favoriteList == null) {
                            favoriteList = new ArrayList<>();
                        } else {
                            favoriteList.clear();
                        }
                        // The result is a map of lists; every non-null list is added in key
                        // iteration order, so items from all keys end up in one flat list.
                        for (String key : favoriteBean.getResult().keySet()) {
                            if (favoriteBean.getResult().get(key) == null) {
                                continue;
                            }
                            favoriteList.addAll(favoriteBean.getResult().get(key));
                        }
                        // For example, two keys holding 10 and 6 items give cts = 16, so the next
                        // load-more starts at offset 16.
                        cts = favoriteList.size();
                        // An empty first page disables load-more, since there is nothing further
                        // to page through.
                        if (favoriteList.size() == 0) {
                            refreshView.setPullLoadEnable(false);
                        }
                        adapter = new CollectionAdapter(activity, favoriteList, CollectionFragment.this);
                        listView.setAdapter(adapter);
                        if (favoriteList.size() == 0) {
                            rl_nothing.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                        } else {
                            rl_nothing.setVisibility(View.GONE);
                            refreshView.setVisibility(View.VISIBLE);

                            // Scrolls to and marks the first item whose fID equals the selected
                            // program; the return ends the whole callback once it is found.
                            if (select_fID != -1) {
                                for (int i = 0; i < favoriteList.size(); i++) {
                                    if (favoriteList.get(i).getfID() == select_fID) {
                                        listView.setSelection(i);
                                        adapter.setSelectedIndex(i);
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        refreshView.setPullLoadEnable(false);
                        rl_nothing.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                    }

                } else {
                    if (favoriteBean != null) {
                        Toaster.showShortToast(activity, favoriteBean.getMessage());
                    } else {
                        Toaster.showShortToast(activity, getString(R.string.request_error));
                    }
                }
            } else if (tag.equals(GET_COLLECTION_MORE)) {
                // Load-more page: new items are appended after those already shown.
                FavoriteBean favoriteBean_more = JsonParseUtil.json2Object(response.toString(), FavoriteBean.class);
                if (favoriteBean_more != null && favoriteBean_more.getErrorCode() == 0) {
                    if (favoriteBean_more.getResult() != null) {
                        if (favoriteList == null) {
                            favoriteList = new ArrayList<>();
                        }
                        for (String key : favoriteBean_more.getResult().keySet()) {
                            if (favoriteBean_more.getResult().get(key) == null) {
                                continue;
                            }
                            favoriteList.addAll(favoriteBean_more.getResult().get(key));
                        }
                        cts = favoriteList.size();
                        // The adapter can still be null if no first page has succeeded, so it is
                        // created here instead of only being notified.
                        if (adapter == null) {
                            adapter = new CollectionAdapter(activity, favoriteList, CollectionFragment.this);
                            listView.setAdapter(adapter);
                            if (favoriteList.size() == 0) {
                                rl_nothing.setVisibility(View.VISIBLE);
                                refreshView.setVisibility(View.GONE);
                            } else {
                                rl_nothing.setVisibility(View.GONE);
                                refreshView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Paging stops only when the result map has no keys; a map whose lists are
                        // all null still has keys and keeps load-more enabled.
                        if (favoriteBean_more.getResult().size() == 0) {
                            refreshView.setPullLoadEnable(false);
                        }

                        if (select_fID != -1) {
                            for (int i = 0; i < favoriteList.size(); i++) {
                                if (favoriteList.get(i).getfID() == select_fID) {
                                    listView.setSelection(i);
                                    adapter.setSelectedIndex(i);
                                    return;
                                }
                            }
                        }
                    } else {
                        refreshView.setPullLoadEnable(false);
                    }
                } else {
                    if (favoriteBean_more != null) {
                        Toaster.showShortToast(activity, favoriteBean_more.getMessage());
                    } else {
                        Toaster.showShortToast(activity, getString(R.string.request_error));
                    }
                }
            } else if (tag.equals(GET_CP)) {
                CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), CSCResponseCommonBean.class);
                if (responseCommonBean != null) {
                    if (responseCommonBean.getErrorCode() == 0) {
                        // adapter is non-null here because the click handler returns early without
                        // an adapter, and play is only called after that check.
                        adapter.setSelectedIndex(click_position);
                        // Uses the fID stored by play(long), not a value from the response.
                        play(click_fID, activity);
                        // The player is opened with the collection playlist type so it shows the
                        // same list source.
                        Intent intent = new Intent(activity, MusicActivity.class);
                        intent.putExtra("plType", PlayListEnum.COLLECTION.getType());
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

    /**
     * Requests a page of favourites starting at cts, tagged with the given tag; with no bound udid
     * it shows the empty placeholder and sends nothing.
     */
    public void getCollection(String tag) {
        String udid = SharedPreferencesHelper.getUdId(activity);
        if (udid != null && !udid.equals("")) {
            rl_nothing.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            // The stored udid may hold several ids separated by commas; for example, "a,b" becomes
            // the list [a, b].
            String[] udids = udid.split(",");
            List<String> udid_list = new ArrayList<>();
            if (udids != null) {
                for (String item : udids) {
                    udid_list.add(item);
                }
            }
            MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
            // The uid field carries the id list as a JSON array string, for example ["a","b"].
            musicCommonInfo.setUid(JsonParseUtil.object2Json(udid_list));
            musicCommonInfo.setRp("");
            musicCommonInfo.setUserType(1);
            HttpUtils.getCollection(activity, cts, musicCommonInfo, udid_list, tag, okCallBack);
        } else {
            // No request is sent on this branch, so okCallBack is not called and any load-more
            // footer is not stopped here.
            rl_nothing.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
    }

    class ViewClick implements View.OnClickListener {

        private int pos;

        public ViewClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }

    /**
     * Sends the GET_CP play request for fID; the result is handled in the GET_CP branch of
     * okCallBack.
     */
    public void play(long fID) {
        // When judgeClikFast returns true, the tap is dropped and click_fID keeps its previous
        // value.
        if (judgeClikFast()) {
            return;
        }
        click_fID = fID;
        // The empty string and the collection playlist type are passed to playNew together with
        // fID.
        HttpUtils.playNew(fID, "", PlayListEnum.COLLECTION.getType() + "", activity, GET_CP, okCallBack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The two list requests and the play request are cancelled so their callbacks do not
        // touch views after the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(GET_COLLECTION);
        OkHttpUtils.getInstance().cancelTag(GET_COLLECTION_MORE);
        OkHttpUtils.getInstance().cancelTag(GET_CP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
