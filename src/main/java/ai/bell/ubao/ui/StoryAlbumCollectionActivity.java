/*
 * Two-pane story album browser: the left list shows subcategories and the right list shows the
 * albums of the selected one. A top-right animated icon reflects the bound device's playback
 * state. onCreate reads the album and type extras, builds the views, then loadData sends a
 * GET_SUBCATEGORY request. The shared okCallBack routes each response by its tag. A successful
 * subcategory response sorts and shows the left list, selects its first entry as album, and chains
 * a GET_SUBCATEGORY_CONTEXT request for that entry's albums. The album and type fields are shared
 * state read by getSubcategory, so each caller sets them before calling. onResume queries device
 * status; the result is cached in shared preferences and read back by receivedMsg and the icon
 * click handler.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.BaseViewHolderAdapter;
import ai.bell.ubao.adapter.StoryAlbumAdapter;
import ai.bell.ubao.dao.TagContentDB;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.model.TagBean;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.RoundCornerImageView;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.model.AlbumTagEnum;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class StoryAlbumCollectionActivity extends BaseActivity {
    /**
     * Log tag used for the request and response traces below.
     */
    String TAG = "StoryAlbumCollectionActivity";
    private LinearLayout btn_back;
    private TextView text_title;
    private ImageView img_right;
    private ListView listView;
    private View view_line;
    private Context mContext;
    private ListView lv_album_content;
    private StoryAlbumAdapter adapter;
    private String album; // 专辑
    private String type; // Tag类别
    /**
     * Request tags. They label each HTTP call, let okCallBack tell the responses apart, and let
     * onDestroy cancel pending calls by tag.
     */
    private final String GET_SUBCATEGORY = "get_subcategory";
    private final String GET_SUBCATEGORY_CONTEXT = "get_subcategory_context";
    private final String QUERY_DEVICE_STATUS = "query_device_status";
    /**
     * Holds the list from the latest successful GET_SUBCATEGORY response. sortContentList reorders
     * it in place, so it is the same list the left adapter shows.
     */
    private List<TagContentDB> tagContentDBs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout is added into the base layout's rl_body before any view lookups, so
        // the later findViewById calls in setTitleName and initView can find its lists and line.
        View contentView = getLayoutInflater().inflate(R.layout.activity_album_collection, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_right).setVisibility(View.VISIBLE);
        mContext = this;
        album = getIntent().getStringExtra("album");
        type = getIntent().getStringExtra("type");
        // A missing or empty type falls back to the subcategory tag type, so the first request
        // always carries a type.
        if (type == null || type.equals("")) {
            type = AlbumTagEnum.SUBCATEGORY.getName();
        }
        Log.i(TAG, "album:" + album + "  type:" + type);
        // The order matters: initView must assign listView and lv_album_content before loadData's
        // response arrives and sets their adapters.
        setTitleName();
        initView();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Device status is refreshed each time the screen becomes visible, so the icon follows
        // playback changes made elsewhere.
        queryDeviceStatus();
    }

    /**
     * Builds the device list from the cached JSON. If that parses to null or empty, it builds a
     * single entry from the stored udid and device appkey. The response is handled in the
     * QUERY_DEVICE_STATUS branch of okCallBack.
     */
    public void queryDeviceStatus() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the two subcategory request tags are cancelled when the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(GET_SUBCATEGORY);
        OkHttpUtils.getInstance().cancelTag(GET_SUBCATEGORY_CONTEXT);
    }


    /**
     * Updates the icon from the cached status list that the QUERY_DEVICE_STATUS branch stores. It
     * finds the entry whose udid matches the stored one. The animation starts only when online is
     * not 2 and playing is not 2. For example, online 1 with playing 1 starts it, and online 2
     * stops it whatever playing is.
     */
    @Override
    protected void receivedMsg(String message) {
        String udid = SharedPreferencesHelper.getUdId(this);
        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(this));
        if (deviceStatusList != null ) {

            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                if (udid.equals(deviceStatus.getUdid())) {
                    // online status 2 means the device is offline
                    if (deviceStatus.getOnline() == 2) {
                        if (deviceStatus.getPlaying() == 2) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();

                        } else {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();
                        }
                    } else {
                        if (deviceStatus.getPlaying() == 2) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();

                        } else {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.start();
                        }
                    }
                    // Only the first entry with a matching udid is used.
                    break;
                }


            }
        }

    }


    /**
     * Sends only the first request; its response chains the album-content request.
     */
    public void loadData() {
        getSubcategory(GET_SUBCATEGORY);
    }

    /**
     * One callback serves all three request kinds, told apart by tag. onBefore, onAfter and
     * onError are empty, so a failure reported through onError shows no message here. A null
     * response shows request_error.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                Log.i(TAG, "response:" + response.toString() + "----tag:" + tag);
                if (tag.toString().equals(GET_SUBCATEGORY)) {
                    TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                    if (tagBean != null && tagBean.getErrorCode() == 0) {
                        if (tagBean.getList() != null) {
                            // sortContentList sorts this list in place and returns it, so the
                            // field, the adapter and adapter.list all refer to one list.
                            tagContentDBs = tagBean.getList();
                            adapter = new StoryAlbumAdapter(StoryAlbumCollectionActivity.this, sortContentList(tagContentDBs));
                            listView.setAdapter(adapter);
                            if (adapter.list.size() > 0) {
                                // The first sorted entry becomes the album whose contents load
                                // next. If the list is empty, album keeps its previous value and
                                // that value is requested.
                                album = adapter.list.get(0).getName();
                            }
                            // type is reset because the extra from onCreate may differ, and
                            // getSubcategory reads this field.
                            type = AlbumTagEnum.SUBCATEGORY.getName();
                            getSubcategory(GET_SUBCATEGORY_CONTEXT);
                        }
                    } else {
                        // Shows the server's message when the body parsed, otherwise the generic
                        // request error.
                        if (tagBean != null) {
                            Toaster.showShortToast(StoryAlbumCollectionActivity.this, tagBean.getMessage());
                        } else {
                            Toaster.showShortToast(StoryAlbumCollectionActivity.this, getString(R.string.request_error));

                        }
                    }
                } else if (tag.toString().equals(GET_SUBCATEGORY_CONTEXT)) {
                    TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                    if (tagBean != null && tagBean.getErrorCode() == 0) {
                        if (tagBean.getList() != null) {
                            // A new adapter is built for each content response, replacing whatever
                            // the right list showed.
                            lv_album_content.setAdapter(new StorySortAdapter(StoryAlbumCollectionActivity.this, sortContentList(tagBean.getList()), R.layout.activity_story_sort_item));
                        }
                    } else {
                        if (tagBean != null) {
                            Toaster.showShortToast(StoryAlbumCollectionActivity.this, tagBean.getMessage());
                        } else {
                            Toaster.showShortToast(StoryAlbumCollectionActivity.this, getString(R.string.request_error));

                        }
                    }
                } else if (tag.equals(QUERY_DEVICE_STATUS)) {
                    // Device-status branch. The list is saved to preferences as JSON so that
                    // receivedMsg and the icon click can read it later without a request.
                    DeviceStatusBean deviceStatusBean = JsonParseUtil.json2Object(response.toString(), DeviceStatusBean.class);
                    String udid = SharedPreferencesHelper.getUdId(StoryAlbumCollectionActivity.this);
                    if (deviceStatusBean != null) {
                        if (deviceStatusBean.getErr() == 0) {
                            if (deviceStatusBean.getList() != null) {
                                SharedPreferencesUtils.setDeviceStatus(StoryAlbumCollectionActivity.this, JsonParseUtil.object2Json(deviceStatusBean.getList()));

                                if (img_right != null) {

                                    for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()) {
                                        // Here the animation starts only when online is not 2 and
                                        // playing equals 1. For example, online 1 with playing 0
                                        // stops it.
                                        if (deviceStatus.getUdid().equals(udid)) {

                                            if (deviceStatus.getOnline() == 2) {
                                                if (deviceStatus.getPlaying() == 1) {
                                                    AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                                                    animationDrawable.stop();

                                                } else {
                                                    AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                                                    animationDrawable.stop();
                                                }
                                            } else {
                                                if (deviceStatus.getPlaying() == 1) {
                                                    AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                                                    animationDrawable.start();

                                                } else {
                                                    AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                                                    animationDrawable.stop();
                                                }
                                            }

                                            // Stops at the first entry for this device.
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            } else {
                Toaster.showShortToast(StoryAlbumCollectionActivity.this, getString(R.string.request_error));
            }

        }
    };

    /**
     * Sends the current type and album fields with the given tag. Callers assign both fields
     * first, because the response handler has no other record of which album was asked for.
     */
    public void getSubcategory(String tag) {
        HttpUtils.getTagList(this, type, album, tag, okCallBack);
    }

    private void setTitleName() {
        text_title = (TextView) findViewById(R.id.text_title);
        // With no album extra, a fixed default title is shown.
        if (TextUtils.isEmpty(album)) {
            text_title.setText("专辑合集");
        } else {
            text_title.setText(album);
        }

    }

    private void initView() {
        view_line = findViewById(R.id.view_line);
        listView = (ListView) findViewById(R.id.lv_album);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the clicked row, then moves view_line beside it. The top margin becomes
                // the row's y and the bottom margin becomes y plus the line's height. For example,
                // a row at y=240 with height 6 gives margins 240 and 246.
                adapter.setSelectedIndex(position);
                LinearLayout.MarginLayoutParams margin = new LinearLayout.MarginLayoutParams(view_line.getLayoutParams());
                int pos_y = (int) view.getY();
                margin.setMargins(margin.leftMargin, pos_y, margin.rightMargin, pos_y + margin.height);
                // The copied margins are rebuilt as RelativeLayout params before being applied to
                // the line.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
                view_line.setLayoutParams(layoutParams);
                // Selects the clicked subcategory and reloads the right list for it.
                album = adapter.list.get(position).getName();
                type = AlbumTagEnum.SUBCATEGORY.getName(); // 二级类型
                getSubcategory(GET_SUBCATEGORY_CONTEXT);
            }
        });
        lv_album_content = (ListView) findViewById(R.id.lv_album_content);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        img_right = (ImageView) findViewById(R.id.img_right);
        // The playing animation is set and stopped at once, so the icon stays still until a status
        // response or message starts it.
        img_right.setImageResource(R.drawable.music_playing);
        img_right.setOnClickListener(clickListener);
        AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
        animationDrawable.stop();
    }


    /**
     * Bubble-sorts in place by ascending position, swapping only on strictly greater values, so
     * equal positions keep their order. For example, positions [3,1,2] become [1,3,2] then [1,2,3]
     * in the first pass. A null input returns a new empty list, so callers never get null.
     */
    private List<TagContentDB> sortContentList(List<TagContentDB> storyBeans) {
        if (storyBeans != null) {
            for (int i = 0; i < storyBeans.size(); i++) {
                for (int j = 0; j < storyBeans.size() - i - 1; j++) {
                    if (storyBeans.get(j).getPosition() > storyBeans.get(j + 1).getPosition()) {
                        TagContentDB temp = storyBeans.get(j);
                        storyBeans.set(j, storyBeans.get(j + 1));
                        storyBeans.set(j + 1, temp);
                    }
                }
            }
        } else {
            storyBeans = new ArrayList<>();
        }
        return storyBeans;
    }


    /**
     * Shared handler for the back button and the top-right icon.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // finish runs first, then the left-to-right transition.
                    finish();
                    leftToRight();

                    break;
                case R.id.img_right:
                    // The icon opens the music screen only when a udid is stored. A cached status
                    // of online 2 for that udid shows an offline toast and stops. If the cache has
                    // no entry for the udid, the screen still opens.
                    String udid = SharedPreferencesHelper.getUdId(StoryAlbumCollectionActivity.this);
                    if (udid != null && !udid.equals("")) {
                        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(StoryAlbumCollectionActivity.this));
                        if (deviceStatusList != null) {
                            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                                if (udid.equals(deviceStatus.getUdid())) {
                                    if (deviceStatus.getOnline() == 2) {
                                        Toaster.showShortToast(StoryAlbumCollectionActivity.this,
                                                getString(R.string.device_off_line));
                                        return;
                                    }
                                }
                            }
                        }
                        Intent intent = new Intent(mContext, MusicActivity.class);
                        // isCP is set to false when opening the music screen from here.
                        intent.putExtra("isCP", false);
                        startActivity(intent);
                        rightToLeft();
                    } else {
                        Toaster.showShortToast(mContext, "请先绑定设备");
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same transition as the back button.
        leftToRight();
    }


    /**
     * Binds the right-hand album rows. Each row shows a name, a track count and a cover, and opens
     * that album's content list when tapped.
     */
    class StorySortAdapter extends BaseViewHolderAdapter<TagContentDB> {
        private List<TagContentDB> tagContents;

        public StorySortAdapter(Context context, List data, int layoutRes) {
            super(context, data, layoutRes);
            tagContents = data;
        }

        @Override
        protected void bindData(int pos, final TagContentDB itemData) {
            TextView tvName = (TextView) getViewFromHolder(R.id.tvName);

            // displayName is preferred; a null or empty one falls back to name.
            if (!(itemData.getDisplayName() == null || itemData.getDisplayName().equals(""))) {
                tvName.setText(itemData.getDisplayName());
            } else {
                tvName.setText(itemData.getName());
            }
            TextView tv_num = (TextView) getViewFromHolder(R.id.tv_num);
            // The counter is shown with the "首" suffix.
            tv_num.setText(itemData.getCounter() + "首");
            ImageView img_arrow1 = (ImageView) getViewFromHolder(R.id.img_arrow1);
            img_arrow1.setVisibility(View.GONE);
            RoundCornerImageView iv_avatar = (RoundCornerImageView) getViewFromHolder(R.id.iv_avatar);
            // squareUri is preferred for the cover; an empty one falls back to uri, with
            // im_music_cover as the placeholder.
            if (TextUtils.isEmpty(itemData.getSquareUri())) {
                ImageLoaderUtils.getInstance().getImgFromNetByUrl(itemData.getUri(), iv_avatar, R.drawable.im_music_cover);
            } else {
                ImageLoaderUtils.getInstance().getImgFromNetByUrl(itemData.getSquareUri(), iv_avatar, R.drawable.im_music_cover);
            }
            final RelativeLayout groups = (RelativeLayout) getViewFromHolder(R.id.groups);
            groups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the album name, the same cover URL rule as above, and displayName
                    // only when it is non-empty.
                    Intent intent = new Intent(StoryAlbumCollectionActivity.this, StoryContentListActivity.class);
                    if (!(itemData.getDisplayName() == null || itemData.getDisplayName().equals(""))) {
                        intent.putExtra("displayName", itemData.getDisplayName());
                    }
                    intent.putExtra("album", itemData.getName());
                    if (TextUtils.isEmpty(itemData.getSquareUri())) {
                        intent.putExtra("url", itemData.getUri());
                    } else {
                        intent.putExtra("url", itemData.getSquareUri());
                    }
                    // albumId is sent as a String, so the receiving screen must read it as a
                    // string extra.
                    intent.putExtra("albumId", String.valueOf(itemData.getAlbumId()));
                    startActivity(intent);
                    rightToLeft();
                }
            });
        }
    }
}
