/*
 * Hosts a four-page ViewPager (device, recommendation, collection, history) under a tab strip, and
 * keeps a status icon in step with the online and playing state of the bound device. initLayout
 * builds the page list and wires the clicks, while onResume and onHiddenChanged call
 * queryDeviceStatus. That query's callback stores the returned status list in shared preferences
 * and repaints the icon. onClick and updateDeviceStatus later read that stored list back, so both
 * depend on the last successful query. Page changes, by swipe or by tab click, go through
 * onTabChange, which slides the selection indicator and recolors the tab labels.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.util.DialogUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class StoryHomeFragment extends BaseFragment {

    String TAG = "StoryHomeFragment";

    TextView tv_device,tv_recommend,tv_collection,tv_history;
    ImageView iv_status;
    RelativeLayout rl_select;
    ViewPager vp_story;
    /**
     * Pages in tab order, with myDeviceFragment at index 0; onClick, onTabChange and
     * onPageSelected all rely on these four positions.
     */
    private List<Fragment> fragments;
    View view_line;
    private FragmentAdapter adapter;
    private View view;
    /**
     * Set in onAttach and used as the Context for preferences, HTTP calls and intents; it is cast
     * to FragmentActivity when the adapter is built.
     */
    protected Activity mActivity;
    /**
     * Kept so the parent can forward status refreshes to the device page; it is created in
     * initLayout, so it stays null until the view has been built.
     */
    public MyDeviceFragment myDeviceFragment;

    /**
     * Request tag passed to queryDeviceStatusNew; onResponse compares the incoming tag against it
     * to decide whether to handle the reply.
     */
    private final String QUERY_DEVICE_STATUS = "query_device_status";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes any views already in the container; attachToRoot is false, so the framework adds
        // the returned view itself.
        container.removeAllViews();
        view = inflater.inflate(R.layout.fragment_story, container,false);
        initLayout(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the icon each time the fragment resumes, and asks the device page to refresh
        // too once that page exists.
        queryDeviceStatus();
        if(myDeviceFragment != null){
            myDeviceFragment.getDeviceStatus();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transitions do not pass through onResume, so becoming visible again
        // repeats the refresh here and also reloads the bound-device list.
        if (hidden != true) {
            queryDeviceStatus();
            if(myDeviceFragment != null){
                myDeviceFragment.getDeviceStatus();
                myDeviceFragment.getMyBindDevice();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, because initLayout needs it for the fragment manager
        // and preferences.
        mActivity = activity;
    }

    /**
     * Binds the views, builds the four pages in tab order, attaches the adapter and click
     * listeners, and opens on the recommendation page at index 1 unless no udid is stored.
     */
    private void initLayout(View view) {
        tv_device = (TextView) view.findViewById(R.id.tv_device);
        tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        tv_collection = (TextView) view.findViewById(R.id.tv_collection);
        tv_history = (TextView) view.findViewById(R.id.tv_history);
        iv_status = (ImageView) view.findViewById(R.id.iv_status);
        rl_select = (RelativeLayout) view.findViewById(R.id.rl_select);
        vp_story = (ViewPager) view.findViewById(R.id.vp_story);
        view_line = view.findViewById(R.id.view_line);

        fragments = new ArrayList<>();
        myDeviceFragment = new MyDeviceFragment();

        fragments.add(myDeviceFragment);
        fragments.add(new StoryRecommendFragment());
        fragments.add(new CollectionFragment());
        fragments.add(new HistoryFragment());

        // Registered so that swipes and the setCurrentItem calls in onClick both reach
        // onTabChange.
        vp_story.setOnPageChangeListener(pageChangeListener);

        // Hosts the pages in the activity's fragment manager, not in this fragment's child
        // manager.
        adapter = new FragmentAdapter(((FragmentActivity) mActivity).getSupportFragmentManager());
        vp_story.setAdapter(adapter);
        view.findViewById(R.id.iv_search).setOnClickListener(this);
        tv_device.setOnClickListener(this);
        iv_status.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        tv_collection.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        // Page 1 is the default; the initial current_pos of 0 is the indicator offset that
        // onTabChange assigns to page 1.
        vp_story.setCurrentItem(1);
        adapter.notifyDataSetChanged();
        iv_status.setVisibility(View.VISIBLE);

        // no bound device: start on the device tab
        String udid_str = SharedPreferencesHelper.getUdId(mActivity);
        if (udid_str == null || udid_str.equals("")) {
            vp_story.setCurrentItem(0);
            adapter.notifyDataSetChanged();
            // The 300 ms delay gives the layout time to measure view_line, so the indicator offset
            // computed from its width is not zero, as it can be during this first pass.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTabChange(0);
                }
            }, 300);
        }

    }

    /**
     * Builds the device list from the stored user udid JSON. If that yields nothing, it falls back
     * to a single entry made from the bound udid and the device appkey, and the reply arrives in
     * okCallBack.
     */
    public void queryDeviceStatus() {
        List<DeviceUniqueInfo> deviceUniqueInfos = JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(mActivity));
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            if (deviceUniqueInfos == null) {
                deviceUniqueInfos = new ArrayList<>();
            }
            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
            deviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(mActivity));
            deviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(mActivity));
            deviceUniqueInfos.add(deviceUniqueInfo);
        }
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            return;
        }
        // Asynchronous call; onResponse handles the result and onAfter dismisses any dialog.
        HttpUtils.queryDeviceStatusNew(mActivity, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
    }

    /**
     * Shared callback for the status request; onResponse acts only on replies tagged
     * QUERY_DEVICE_STATUS.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        public void onResponse(Object response, Object tag) {
            if (tag.equals(QUERY_DEVICE_STATUS)) {
                // A reply is used only when it parses, err is 0 and a list is present; otherwise
                // the stored status and the icon keep their previous values.
                DeviceStatusBean deviceStatusBean = JsonParseUtil.json2Object(response.toString(), DeviceStatusBean.class);
                String udid = SharedPreferencesHelper.getUdId(mActivity);
                if (deviceStatusBean != null && deviceStatusBean.getErr() == 0 && deviceStatusBean.getList() != null) {
                    // Saves the whole list as JSON so that onClick and updateDeviceStatus can
                    // check it without a new request; the device page is then notified with a null
                    // message.
                    SharedPreferencesUtils.setDeviceStatus(mActivity, JsonParseUtil.object2Json(deviceStatusBean.getList()));
                    if(myDeviceFragment != null){
                        myDeviceFragment.updateDeviceStatus(null);
                    }
                    // Only the entry whose udid matches the bound device sets the icon. Online 2
                    // gives the stop icon, playing 1 gives the animated playing icon, and anything
                    // else gives stop; for example, online 1 with playing 1 shows the animation.
                    for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()) {
                        if (deviceStatus.getUdid().equals(udid)) {
                            if (deviceStatus.getOnline() == 2) {
                                iv_status.setImageResource(R.drawable.home_music_stop);
                            } else if (deviceStatus.getPlaying() == 1) {
                                iv_status.setImageResource(R.drawable.home_music_playing);
                                // A frame animation does not run just by being set, so the
                                // drawable is cast to AnimationDrawable and started explicitly.
                                AnimationDrawable animationDrawable = (AnimationDrawable) iv_status.getDrawable();
                                animationDrawable.start();
                            } else {
                                iv_status.setImageResource(R.drawable.home_music_stop);
                            }
                            break;
                        }
                    }
                }
            }
        }

        public void onBefore(Request request, Object tag) {
        }

        // Dismisses any dialog shown through DialogUtils once the request finishes.
        public void onAfter(Object tag) {
            DialogUtils.dismissDialog();
        }
    };

    /**
     * Routes taps: the search icon opens SearchActivity, each tab label selects its page, and the
     * status icon opens the player after two checks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.tv_device:
                vp_story.setCurrentItem(0);
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_status:
                String udid = SharedPreferencesHelper.getUdId(mActivity);
                // With no bound udid, the method stops here with a toast before the stored status
                // list is read.
                if (udid == null || udid.equals("")) {
                    Toaster.showShortToast(mActivity, "请先绑定设备");
                    return;
                }
                // Uses the list saved by the last successful query; if no list is stored, the
                // offline check is skipped and the player opens.
                List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
                if (deviceStatusList != null) {
                    for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                        if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                            Toaster.showShortToast(mActivity, getString(R.string.device_off_line));
                            return;
                        }
                    }
                }
                Intent music_intent = new Intent(mActivity, MusicActivity.class);
                music_intent.putExtra("isCP",false);
                startActivity(music_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.tv_recommend:
                vp_story.setCurrentItem(1);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_collection:
                vp_story.setCurrentItem(2);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_history:
                vp_story.setCurrentItem(3);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Current x offset of the selection indicator, used as the start point of the next slide; 0 is
     * the offset for page 1.
     */
    private float current_pos = 0;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            onTabChange(position);
            // Selecting the device page also reloads its view data and refreshes its list adapter,
            // but only once that page has created its adapter.
            if (position == 0 && myDeviceFragment != null && myDeviceFragment.adapter != null) {
                myDeviceFragment.flushViewDatas();
                myDeviceFragment.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Slides rl_select from current_pos to a multiple of view_line's width, colors the chosen
     * label #ff9b32 and the others #202020. Offsets are relative to page 1: with a width of 90 px,
     * page 0 moves to -90, page 2 to 90 and page 3 to 180.
     */
    private void onTabChange(int position) {
        Animation animation = null;
        switch (position) {
            case 0:
                animation = new TranslateAnimation(current_pos, view_line.getWidth() * -1, 0, 0);
                current_pos = view_line.getWidth() * -1;
                tv_device.setTextColor(Color.parseColor("#ff9b32"));
                tv_recommend.setTextColor(Color.parseColor("#202020"));
                tv_collection.setTextColor(Color.parseColor("#202020"));
                tv_history.setTextColor(Color.parseColor("#202020"));
                break;
            case 1:
                animation = new TranslateAnimation(current_pos, 0, 0, 0);
                current_pos = 0;
                tv_device.setTextColor(Color.parseColor("#202020"));
                tv_recommend.setTextColor(Color.parseColor("#ff9b32"));
                tv_collection.setTextColor(Color.parseColor("#202020"));
                tv_history.setTextColor(Color.parseColor("#202020"));
                break;
            case 2:
                animation = new TranslateAnimation(current_pos, view_line.getWidth() * 1, 0, 0);
                current_pos = view_line.getWidth() * 1;
                tv_device.setTextColor(Color.parseColor("#202020"));
                tv_recommend.setTextColor(Color.parseColor("#202020"));
                tv_collection.setTextColor(Color.parseColor("#ff9b32"));
                tv_history.setTextColor(Color.parseColor("#202020"));
                break;
            case 3:
                animation = new TranslateAnimation(current_pos, view_line.getWidth() * 2, 0, 0);
                current_pos = view_line.getWidth() * 2;
                tv_device.setTextColor(Color.parseColor("#202020"));
                tv_recommend.setTextColor(Color.parseColor("#202020"));
                tv_collection.setTextColor(Color.parseColor("#202020"));
                tv_history.setTextColor(Color.parseColor("#ff9b32"));
                break;
            default:
                break;
        }
        // A TranslateAnimation moves only the drawing, not the layout position, so fill-after
        // keeps the indicator at its end offset; that is why current_pos tracks the drawn offset.
        animation.setFillAfter(true);
        animation.setDuration(300);
        rl_select.startAnimation(animation);
    }

    //更新设备状态图标
    public void updateDeviceStatus(String message) {
        if(myDeviceFragment != null){
            myDeviceFragment.updateDeviceStatus(message);
        }
        String udid = SharedPreferencesHelper.getUdId(mActivity);
        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
        if (deviceStatusList != null) {
            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                if (udid.equals(deviceStatus.getUdid())) {
                    if (deviceStatus.getOnline() == 2) {   //离线
                        iv_status.setImageResource(R.drawable.home_music_stop);
                    } else if (deviceStatus.getPlaying() == 2) {
                        iv_status.setImageResource(R.drawable.home_music_stop);
                    } else {
                        iv_status.setImageResource(R.drawable.home_music_playing);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_status.getDrawable();
                        animationDrawable.start();
                    }
                    break;
                }
            }
        }
    }

    private void initData() {
    }

    //对应fragment的adapter
    private class FragmentAdapter extends FragmentStatePagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        // 每个条目的实现类
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Returning null gives the pager no saved page state to restore later.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
