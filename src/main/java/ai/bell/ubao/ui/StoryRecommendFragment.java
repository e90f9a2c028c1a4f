/*
 * Shows a story recommendation screen with three parts: a cycling banner pager with indicator
 * dots, a row of category entries, and a list of album sections. When the fragment is shown for a
 * device appkey it has not loaded yet, initLocalData first draws the banners and categories cached
 * in the local database, then starts three tagged HTTP requests. The shared okCallBack uses each
 * response's tag to pick updateBanner, updateCategory or updateAlbum, and for banners and
 * categories it also replaces the cached rows of that type. Tapping a banner either opens a list
 * screen or asks the bound device to play an album; the play response then opens the player with
 * the image uri that was saved in the url field at tap time.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.AlbumAdapter;
import ai.bell.ubao.adapter.PagerViewAdapter;
import ai.bell.ubao.adapter.StoryRecommendAdapter;
import ai.bell.ubao.application.KarApplication;
import ai.bell.ubao.dao.KARDBHelper;
import ai.bell.ubao.dao.TagContentDB;
import ai.bell.ubao.model.CSCResponseCommonBean;
import ai.bell.ubao.model.PlayListEnum;
import ai.bell.ubao.model.SectionModel;
import ai.bell.ubao.model.SectionModelBean;
import ai.bell.ubao.model.TagBean;
import ai.bell.ubao.util.ComparatorSection;
import ai.bell.ubao.util.DialogUtils;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.MobileUtils;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.CircleImageView;
import ai.bell.ubao.view.ExpandListView;
import ai.bell.ubao.view.ReViewPager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.model.AlbumTagEnum;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class StoryRecommendFragment extends BaseV4Fragment {
    String TAG = "StoryRecommendFragment";
    private View view;
    private TextView tv_type;
    private LinearLayout lv_selectPoint;
    private StoryRecommendAdapter adapter;
    protected Activity mActivity;
    /**
     * Appkey of the device whose data is on screen. It is compared with the stored appkey to
     * decide when to reload, and only setUserVisibleHint assigns it.
     */
    private String dAppkey;
    ReViewPager home_viewpager;
    private ExpandListView lv_album;
    private int device_width;
    private ScrollView sv_story;

    /**
     * Each tag is passed to HttpUtils with its request and handed back to okCallBack, which routes
     * the response by it; onDestroy cancels pending requests by these tags.
     */
    private final String GET_BANNER = "get_banner";
    private final String GET_ALBUM = "get_album";
    private final String GET_CATEGORY = "get_category";
    private final String GET_CP = "get_cp";

    private final int HANDLER_LOAD_AFTER = 101;
    private final int HANDLER_LOCAL_UPDATE = 102;
    /**
     * Index of the last selected banner page: set by updateRoundView and reset to 0 by initLayout
     * and addRoundView.
     */
    private int currentPosition = 0; // 当前位置
    /**
     * Number of banner pages and dots. It starts at 3, updateBanner replaces it with the real page
     * count, and updateRoundView uses it as the modulus that maps a page to a dot.
     */
    private int point_size = 3;
    /**
     * The same value is given to both startAutoScroll and setInterval, so the first scroll and
     * later scrolls use one spacing.
     */
    private final int AD_SCROLL_TIME = 3000;
    /**
     * Image uri of the banner most recently tapped for playback. The asynchronous GET_CP response
     * reads it as the player avatar, so a later tap before that response arrives replaces it.
     */
    private String url;

    /**
     * Any network type other than NETWORK_NONE re-requests only the album sections; banners and
     * categories are not fetched again here.
     */
    KarApplication.OnNetWorkChangeListener onNetWorkChangeListener = new KarApplication.OnNetWorkChangeListener() {
        @Override
        public void onNetWorkStatusChange(int type) {
            if (type != KarApplication.NETWORK_NONE) {
                getAlbum();
            }
        }
    };

    /**
     * The inflated view is kept in a field, so inflation and initLayout happen only on the first
     * call and later calls return the same hierarchy. The network listener is added on every call
     * and removed in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Measured on every call; showClassicalType and the AlbumAdapter size their items from it.
        device_width = MobileUtils.getDeviceWidth(mActivity);
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_recommend_story, container, false);
            initLayout(view);
        }

        KarApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads cached and remote data when no appkey has been recorded yet or the stored device
     * appkey differs from the one on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        String current_dAppkey = SharedPreferencesHelper.getDeviceAppkey(mActivity);
        //1.当前选择的设备与展示的设备信息不一致时，需重新初始化数据
        if (TextUtils.isEmpty(dAppkey) || !dAppkey.equals(current_dAppkey)) {
            initLocalData();
        }
    }

    /**
     * This hint can arrive before onCreateView, so the view check keeps the widgets from being
     * used before initLayout has found them. The new appkey is recorded before loading, so being
     * shown again for the same device does not reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && view != null) {
            String current_dAppkey = SharedPreferencesHelper.getDeviceAppkey(mActivity);
            //1.当前选择的设备与展示的设备信息不一致时，需重新初始化数据
            if (TextUtils.isEmpty(dAppkey) || !dAppkey.equals(current_dAppkey)) {
                dAppkey = current_dAppkey;
                initLocalData();
            }
        }
    }

    /**
     * Cancels pending banner, album and category requests so their callbacks do not redraw a
     * destroyed fragment, then unregisters the network listener.
     */
    @Override
    public void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(GET_BANNER);
        OkHttpUtils.getInstance().cancelTag(GET_ALBUM);
        OkHttpUtils.getInstance().cancelTag(GET_CATEGORY);
        KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
        super.onDestroy();
    }

    /**
     * Every other method uses mActivity as its Context, so it has to be captured here before any
     * view or request work.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void initData() {


    }

    /**
     * The pager height is width * 4 / 9; for example, a 1080 px screen gives 480 px. Auto-scroll
     * is set to cycle around the ends and to pause while the user touches it.
     */
    private void initLayout(View view) {
        int width = MobileUtils.getDeviceWidth(mActivity);
        lv_album = (ExpandListView) view.findViewById(R.id.lv_album);
        sv_story = (ScrollView) view.findViewById(R.id.sv_story);
        home_viewpager = (ReViewPager) view.findViewById(R.id.home_viewpager);
        lv_selectPoint = (LinearLayout) view.findViewById(R.id.lv_selectPoint);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        view.findViewById(R.id.rl_help).setOnClickListener(this);
        home_viewpager.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 4 / 9));
        home_viewpager.removeAllViews();
        home_viewpager.setOnPageChangeListener(new PageChangeListener());
        home_viewpager.startAutoScroll(AD_SCROLL_TIME);
        home_viewpager.setInterval(AD_SCROLL_TIME);
        home_viewpager.setStopScrollWhenTouch(true);
        home_viewpager.setSlideBorderMode(ReViewPager.SLIDE_BORDER_MODE_CYCLE);
        home_viewpager.setCycle(true);
        currentPosition = 0;

    }

    /**
     * Clears the row first, so drawing cached data and then network data does not duplicate
     * entries. Each entry is (device_width - 20dp) / 5 wide, so five fill the screen; at 1080 px
     * and 3x density that is (1080 - 60) / 5 = 204 px. With more than five entries a 15dp spacer
     * is added after the last one.
     */
    private void showClassicalType(List<TagContentDB> storyBeans) {
        LinearLayout ll_module = (LinearLayout) view.findViewById(R.id.ll_module);
        ll_module.removeAllViews();
        MobileUtils.getDeviceWidth(mActivity);
        if (null != storyBeans) {
            for (int i = 0; i < storyBeans.size(); i++) {
                TagContentDB item = storyBeans.get(i);
                View home_module = LayoutInflater.from(mActivity).inflate(R.layout.story_recommend_type_item, null);
                RelativeLayout rl_info = (RelativeLayout) home_module.findViewById(R.id.rl_info);
                rl_info.setLayoutParams(new RelativeLayout.LayoutParams((device_width - MobileUtils.dip2px(mActivity, 20)) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
                rl_info.setOnClickListener(new ModuleClick(item));
                CircleImageView avatar = (CircleImageView) home_module.findViewById(R.id.avatar);
                TextView name = (TextView) home_module.findViewById(R.id.name);
                ImageLoaderUtils.getInstance().getImgFromNetByUrl(item.getUri(), avatar, R.drawable.btn_home_im);
                if (null != item) {
                    name.setText(item.getName());
                }
                ll_module.addView(home_module);
            }
            if (storyBeans.size() > 5) {
                View home_module = new View(mActivity);
                home_module.setLayoutParams(new RelativeLayout.LayoutParams(MobileUtils.dip2px(mActivity, 15), ViewGroup.LayoutParams.WRAP_CONTENT));
                ll_module.addView(home_module);
            }
        }
    }

    /**
     * Bubble-sorts the list in place by ascending position and returns the same list, or null when
     * given null. The strict > leaves equal positions in their original order. For positions
     * [3,1,2], the first pass swaps twice, giving [1,2,3].
     */
    private List<TagContentDB> sortContentList(List<TagContentDB> storyBeans) {
        //按position升序排序
        if (null != storyBeans) {
            for (int i = 0; i < storyBeans.size(); i++)
                for (int j = 0; j < storyBeans.size() - i - 1; j++)
                    if (storyBeans.get(j).getPosition() >
                            storyBeans.get(j + 1).getPosition()) {
                        TagContentDB temp = storyBeans.get(j);
                        storyBeans.set(j, storyBeans.get(j + 1));
                        storyBeans.set(j + 1, temp);
                    }
        }
        return storyBeans;
    }

    /**
     * 更新小圆点选中状态
     */
    private void updateRoundView(int pos) {
        for (int i = 0; i < point_size; i++) {
            // 选中的页面改变小圆点为选中状态
            if (i == pos % point_size) {
                ImageView selectedView = (ImageView) lv_selectPoint.findViewWithTag(i % point_size);
                if (selectedView != null) {
                    selectedView.setImageResource(R.drawable.scroll_line);
                }
            } else {
                ImageView unselectedView = (ImageView) lv_selectPoint.findViewWithTag(i % point_size);
                if (unselectedView != null) {
                    unselectedView.setImageResource(R.drawable.scroll_point);
                }
            }
        }
        currentPosition = pos;

    }

    /**
     * 添加小圆点ImageView到视图中
     */
    private void addRoundView(int size) {
        // 先清空布局
        lv_selectPoint.removeAllViews();
        for (int i = 0; i < size; i++) {
            if (size <= 1) {
                break;
            }
            ImageView view = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MobileUtils.dip2px(mActivity, 15), MobileUtils.dip2px(mActivity, 9));
            params.setMargins(5, 5, 5, 5);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER);
            // 设置view的tag为位置索引
            view.setTag(i);
            if (i == 0) {
                currentPosition = i;
                view.setImageResource(R.drawable.scroll_line);
            } else {
                view.setImageResource(R.drawable.scroll_point);
            }
            lv_selectPoint.addView(view);
        }
    }

    /**
     * 先展示本地缓存数据，再请求最新数据
     */
    private void initLocalData() {
        List<TagContentDB> tagBanners = KARDBHelper.newInstance(mActivity).queryTagContentByType(AlbumTagEnum.BANNER.getName());
        if (null != tagBanners) {
            updateBanner(tagBanners);
        }
        List<TagContentDB> tagCategorys = KARDBHelper.newInstance(mActivity).queryTagContentByType(AlbumTagEnum.CATEGORY.getName());
        if (null != tagCategorys) {
            updateCategory(tagCategorys);
        }
        getBanner();
        getCategory();
        getAlbum();
    }

    /**
     * Only the help row is handled. It opens WebActivity with a fixed help page passed in the
     * web_url extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_help:
                Intent help_intent = new Intent(mActivity, WebActivity.class);
                help_intent.putExtra("web_url", "http://tips.example/csc/page/user/tips/");
                startActivity(help_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    //分类项的点击事件
    private class ModuleClick implements View.OnClickListener {
        private TagContentDB audiobooksType;

        public ModuleClick(TagContentDB audiobooksType) {
            this.audiobooksType = audiobooksType;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mActivity, StorySortListActivity.class);
            intent.putExtra("album", audiobooksType.getName());
            startActivity(intent);
            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 获取bannner列表
     */
    public void getBanner() {
        HttpUtils.getTagList(mActivity, AlbumTagEnum.BANNER.getName(), null, GET_BANNER, okCallBack);
    }

    /**
     * 获取分类列表
     */
    public void getCategory() {
        HttpUtils.getTagList(mActivity, AlbumTagEnum.CATEGORY.getName(), null, GET_CATEGORY, okCallBack);
    }

    /**
     * 获取体裁列表
     */
    public void getAlbum() {
        HttpUtils.querySections(mActivity, GET_ALBUM, okCallBack);
    }


    /**
     * 更新bannner内容
     */
    public void updateBanner(List<TagContentDB> storyBeans) {
        List<View> view_list = new ArrayList<>();
        for (final TagContentDB tagContent : sortContentList(storyBeans)) {
            View slide_head_view = LayoutInflater.from(mActivity).inflate(R.layout.include_home_advert_head, null);
            ImageView iv_advert = (ImageView) slide_head_view.findViewById(R.id.iv_advert);
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(tagContent.getUri(), iv_advert, R.drawable.banner_im);
            TextView tv_name = (TextView) slide_head_view.findViewById(R.id.tv_name);
            if (null != tagContent.getDisplayName() && !tagContent.getDisplayName().equals("")) {
                tv_name.setText(tagContent.getDisplayName());
            } else {
                tv_name.setText(tagContent.getName());
            }
            view_list.add(slide_head_view);
            slide_head_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tagContent.getDepth() == 2) {
                        Intent intent = new Intent(mActivity, StorySortListActivity.class);
                        intent.putExtra("album", tagContent.getName());
                        // getType is read at tap time. After a network banner response, okCallBack
                        // has already set the BANNER type on these same objects, so the tap sends
                        // that value.
                        intent.putExtra("type", tagContent.getType());
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (tagContent.getDepth() == 1) {
                        Intent intent = new Intent(mActivity, StoryContentListActivity.class);
                        if (null != tagContent.getDisplayName() && !tagContent.getDisplayName().equals("")){
                            intent.putExtra("displayName", tagContent.getDisplayName());
                        }
                        intent.putExtra("album", tagContent.getName());
                        if (TextUtils.isEmpty(tagContent.getSquareUri())) {
                            intent.putExtra("url", tagContent.getUri());
                        } else {
                            intent.putExtra("url", tagContent.getSquareUri());
                        }
                        intent.putExtra("albumId", String.valueOf(tagContent.getAlbumId()));
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        url = tagContent.getUri();
                        play(tagContent.getAlbumId());
                    }
                }
            });
        }
        home_viewpager.setAdapter(new PagerViewAdapter(view_list));
        // point_size must be updated before the dots are rebuilt and before the next
        // onPageSelected, because both use it.
        point_size = view_list.size();
        addRoundView(point_size);

    }

    /**
     * Sorts and draws the categories, then sets the header text wrapped in a black font tag
     * through Html.fromHtml.
     */
    public void updateCategory(List<TagContentDB> storyBeans) {
        showClassicalType(sortContentList(storyBeans));
        tv_type.setText(Html.fromHtml("<font color=#000000>" + getString(R.string.story_classical_type) + "</font>"));
    }

    /**
     * Sorts the sections in place with ComparatorSection and sets a new AlbumAdapter on every
     * call.
     */
    public void updateAlbum(List<SectionModel> sectionModel) {
        ComparatorSection comparator = new ComparatorSection();
        Collections.sort(sectionModel, comparator);
        AlbumAdapter adapter = new AlbumAdapter(mActivity, sectionModel, device_width);
        lv_album.setAdapter(adapter);

    }

    /**
     * 请求设备点播指定专辑，需先绑定设备
     */
    private void play(long fID) {
        String udid = SharedPreferencesHelper.getUdId(mActivity);
        if (udid != null && !udid.equals("")) {
            HttpUtils.playNew(fID, "", String.valueOf(PlayListEnum.SEARCH.getType()), mActivity, GET_CP, okCallBack);
        } else {
            Toaster.showShortToast(mActivity, "请先绑定设备");
        }
    }

    /**
     * Only page selection matters here; it moves the selected indicator dot.
     */
    public class PageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int postion) {
            updateRoundView(postion);
        }
    }

    /**
     * onBefore and onAfter show and dismiss the progress dialog only for the play request. onError
     * shows the generic error toast for every tag.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            if (tag.equals(GET_CP)) {
                DialogUtils.showDialog(mActivity, "点播中...");
            }
        }

        @Override
        public void onAfter(Object tag) {
            if (tag.equals(GET_CP)) {
                DialogUtils.dismissDialog();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Toaster.showShortToast(mActivity, mActivity.getString(R.string.request_error));
        }

        // A null response shows the generic error. For banners and categories with error code 0
        // and a list, the UI is redrawn first. Each item is then marked with its type and an empty
        // parent name, and the cached rows of that type are deleted and reinserted; an empty list
        // leaves the cache as it was. A non-zero code shows the server message.
        @Override
        public void onResponse(Object response, Object tag) {
            if (null != response) {
                Log.i(TAG, "response:" + response.toString() + "----tag:" + tag);
                if (tag.toString().equals(GET_BANNER)) {
                    TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                    if (tagBean != null && tagBean.getErrorCode() == 0) {
                        if (null != tagBean.getList()) {
                            updateBanner(tagBean.getList());
                            List<TagContentDB> local_tagBanners = new ArrayList<>();
                            for (TagContentDB local : tagBean.getList()) {
                                local.setType(AlbumTagEnum.BANNER.getName());
                                local.setParentName("");
                                local_tagBanners.add(local);
                            }
                            if (local_tagBanners.size() > 0) {
                                KARDBHelper.newInstance(mActivity).deleteTagContentByType(AlbumTagEnum.BANNER.getName());
                                KARDBHelper.newInstance(mActivity).insertTagContentList(local_tagBanners);
                            }
                        }
                    } else if (tagBean != null) {
                        Toaster.showShortToast(mActivity, tagBean.getMessage());
                    } else {
                        Toaster.showShortToast(mActivity, getString(R.string.request_error));
                    }


                } else if (tag.toString().equals(GET_ALBUM)) {
                    // Unlike the tag branches, a failed album response always shows the generic
                    // error, never the server message.
                    SectionModelBean sectionModelBean = JsonParseUtil.json2Object(response.toString(), SectionModelBean.class);
                    if (sectionModelBean != null && sectionModelBean.getErrorCode() == 0) {
                        if (null != sectionModelBean.getResult()) {
                            updateAlbum(sectionModelBean.getResult());
                        }
                    } else {
                        Toaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                } else if (tag.toString().equals(GET_CATEGORY)) {
                    TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                    if (tagBean != null && tagBean.getErrorCode() == 0) {
                        if (null != tagBean.getList()) {
                            updateCategory(tagBean.getList());
                            List<TagContentDB> local_tagCategorys = new ArrayList<>();
                            for (TagContentDB local : tagBean.getList()) {
                                local.setType(AlbumTagEnum.CATEGORY.getName());
                                local.setParentName("");
                                local_tagCategorys.add(local);
                            }
                            if (local_tagCategorys.size() > 0) {
                                KARDBHelper.newInstance(mActivity).deleteTagContentByType(AlbumTagEnum.CATEGORY.getName());
                                KARDBHelper.newInstance(mActivity).insertTagContentList(local_tagCategorys);
                            }
                        }
                    } else if (tagBean != null) {
                        Toaster.showShortToast(mActivity, tagBean.getMessage());
                    } else {
                        Toaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                } else if (tag.equals(GET_CP)) {
                    // Code 0 opens MusicActivity with the search playlist type and the image uri
                    // saved at tap time. Codes 3008 and 4001 show the device-offline message, and
                    // any other code shows the server message.
                    CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), CSCResponseCommonBean.class);
                    if (responseCommonBean != null) {
                        if (responseCommonBean.getErrorCode() == 0) {
                            Intent intent = new Intent(mActivity, MusicActivity.class);
                            intent.putExtra("plType", PlayListEnum.SEARCH.getType());
                            intent.putExtra("music_avatar", url);
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else if (responseCommonBean.getErrorCode() == 3008 || responseCommonBean.getErrorCode() == 4001) {
                            Toaster.showShortToast(mActivity, mActivity.getString(R.string.device_off_line));
                        } else {
                            Toaster.showShortToast(mActivity, responseCommonBean.getMessage());
                        }
                    } else {
                        Toaster.showShortToast(mActivity, mActivity.getString(R.string.request_error));
                    }
                }
            } else {
                Toaster.showShortToast(mActivity, getString(R.string.request_error));
            }
        }

    };

}
