/*
 * Pages through the user's devices in a ViewPager, one supplied view per page, with the last page
 * used as the add-device page. instantiateItem binds the shared widget fields to a page through
 * initView. It then fills in name, avatar, battery, online state and the selected mark from
 * MyDeviceFragment's lists, matched by udid. Device icons open the detail screen and the add page
 * opens device setup. Tapping rl_set makes that device current, moves it to the front through
 * sortData and refreshes the fragment. notifyDataSetChanged and getItemPosition together force
 * every page to be rebuilt after a change.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.DeviceBasicInfo;
import ai.bell.ubao.model.DeviceInfoBean;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.model.MyDeviceBean;
import ai.bell.ubao.ui.AddNewDeviceActivity;
import ai.bell.ubao.ui.BaseActivity;
import ai.bell.ubao.ui.DeviceInfoActivity;
import ai.bell.ubao.ui.HomeActivity;
import ai.bell.ubao.ui.MyDeviceFragment;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.CircleImageView;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DevicePagerAdapter extends PagerAdapter {
    /**
     * One view per page; a page index selects both a view here and the matching entry of
     * myDeviceFragment.devInfoList.
     */
    private List<View> mListViews;
    /**
     * These widget fields are rebound by initView for each page being instantiated, so they refer
     * to the most recently built page.
     */
    private ImageView iv_set,ivDeviceAdd,iv_battery,iv_status,iv_select;
    private TextView tvDeviceName;
    private RelativeLayout rl_set;
    private CircleImageView ivDevice,view_offline;
    private MyDeviceFragment myDeviceFragment;
    /**
     * Reordered device list built by sortData and handed to the fragment; starts empty.
     */
    public List<DeviceInfoBean.DeviceInfo> dataList;
    /**
     * Number of getItemPosition calls still to answer with POSITION_NONE after the latest
     * notifyDataSetChanged.
     */
    private int mChildCount = 0;
    private BaseActivity activity;

    public DevicePagerAdapter(List<View> mListViews, MyDeviceFragment myDeviceFragment, BaseActivity activity) {
        this.mListViews = mListViews;
        this.myDeviceFragment = myDeviceFragment;
        this.activity = activity;
        this.dataList = new ArrayList<>();
    }

    //container：容器，位置。即是哪个viewPagerView
    //position：要删除页面的位置
    //object:是instantiateItem方法返回的对象
    //调用removeView方法来移除指定位置的view
    @Override
    public void destroyItem(final ViewGroup container, final int position, Object object) {

        // Positions beyond the current list size are skipped. The removal goes through
        // runOnUiThread, which runs at once when already on the UI thread, and any exception from
        // removeView is ignored.
        if (position < this.mListViews.size()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        container.removeView(mListViews.get(position));
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Records the page count before the superclass makes the ViewPager query getItemPosition,
        // so each current page is reported as changed.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: with 3 pages, the first 3 calls after a change return POSITION_NONE, so the
        // ViewPager destroys and rebuilds them; later calls use the superclass answer.
        int itemPosition = POSITION_NONE;
        if (mChildCount > 0) {
            mChildCount--;
        } else {
            itemPosition = super.getItemPosition(object);
        }
        return itemPosition;
    }
    // container：容器，position：第几个view，其实就是显示的页面位置（从0开始的）
    //返回值是一个Object类型的对象，与isViewFromObject中的object就是这里返回的object
    //调用addView()方法添加View
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is added at child index 0, and its widgets are then looked up into the shared
        // fields.
        container.addView(mListViews.get(position), 0);
        View view = mListViews.get(position);
        final int pos = position;
        initView(view);
        final int max = mListViews.size();
        // A single page means there is no device, so it is drawn as the add page, the same as the
        // last page in the next branch.
        if(max<=1){//如果第一次进来就是添加设备,只有一页
            ivDevice.setVisibility(View.GONE);
            iv_set.setVisibility(View.GONE);
            rl_set.setVisibility(View.INVISIBLE);
            iv_status.setVisibility(View.INVISIBLE);
            iv_battery.setVisibility(View.INVISIBLE);
            ivDeviceAdd.setVisibility(View.VISIBLE);
            ivDeviceAdd.setImageResource(R.drawable.selector_device_add);
            ivDeviceAdd.setOnClickListener(new ViewClick(pos));
            tvDeviceName.setText(R.string.add_new_device_title);
        }else if(pos == max-1){//添加设备的页面
            ivDevice.setVisibility(View.GONE);
            iv_set.setVisibility(View.GONE);
            rl_set.setVisibility(View.INVISIBLE);
            iv_status.setVisibility(View.INVISIBLE);
            iv_battery.setVisibility(View.INVISIBLE);
            ivDeviceAdd.setVisibility(View.VISIBLE);
            ivDeviceAdd.setImageResource(R.drawable.selector_device_add);
            ivDeviceAdd.setOnClickListener(new ViewClick(pos));
            tvDeviceName.setText(R.string.add_new_device_title);
        }else {
            // Device page: the device image, offline overlay, set, status and battery icons all
            // open the detail screen through ViewClick, while rl_set selects the device.
            ivDevice.setImageResource(R.drawable.im_device);
            ivDevice.setVisibility(View.VISIBLE);
            ivDevice.setOnClickListener(new ViewClick(pos));
            view_offline.setOnClickListener(new ViewClick(pos));
            iv_set.setOnClickListener(new ViewClick(pos));

            iv_set.setVisibility(View.VISIBLE);
            rl_set.setVisibility(View.VISIBLE);
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setOnClickListener(new ViewClick(pos));
            iv_battery.setVisibility(View.VISIBLE);
            iv_battery.setOnClickListener(new ViewClick(pos));
            ivDeviceAdd.setVisibility(View.GONE);
            if (myDeviceFragment != null) {
                // Device data is filled in only when the index falls inside devInfoList; otherwise
                // the page keeps the default image and gets no select listener.
                if (myDeviceFragment.devInfoList!=null&&pos<myDeviceFragment.devInfoList.size()) {
                    DeviceInfoBean.DeviceInfo deviceInfo = myDeviceFragment.devInfoList.get(pos);
                    if (myDeviceFragment != null && myDeviceFragment.deviceBasicInfoList != null) {
                        for (DeviceBasicInfo deviceBasicInfo : myDeviceFragment.deviceBasicInfoList) {
                            if (deviceInfo.getUdid().equals(deviceBasicInfo.getUdid())) {
                                try {
                                    // An online value of 1 shows a level icon; any other value, or
                                    // any exception while parsing, shows the off icon.
                                    if (deviceBasicInfo.getOnline() == 1) {
                                        // The exact text "-1%" shows the animated drawable instead
                                        // of a level icon.
                                        if (deviceBasicInfo.getBatPer().equals("-1%")) {
                                            iv_battery.setImageResource(R.drawable.batterying);
                                            AnimationDrawable animationDrawable = (AnimationDrawable) iv_battery.getDrawable();
                                            animationDrawable.start();
                                        } else {
                                            String batteryStr = deviceBasicInfo.getBatPer().replace("%", "");
                                            // Example: "85%" becomes "85", 85 / 10 = 8, so
                                            // icon_battery8 is looked up by name; a name with no
                                            // matching drawable falls back to the off icon.
                                            int battery = Integer.parseInt(batteryStr) / 10;
                                            iv_battery.setImageResource(getResourceByReflect("icon_battery" + battery));
                                        }
                                    } else {
                                        iv_battery.setImageResource(R.drawable.icon_battery_off);
                                    }
                                } catch (Exception e) {
                                    iv_battery.setImageResource(R.drawable.icon_battery_off);
                                }

                                break;
                            }
                        }
                    }
                    if (myDeviceFragment != null && myDeviceFragment.deviceStatusList != null) {
                        // Status is applied after battery, so an online value of 2 here replaces
                        // any battery icon with the off icon and shows the offline overlay.
                        for (DeviceStatusBean.DeviceStatus deviceStatus : myDeviceFragment.deviceStatusList) {
                            if (deviceInfo.getUdid().equals(deviceStatus.getUdid())) {
                                if (deviceStatus.getOnline() == 2) {
                                    iv_status.setImageResource(R.drawable.icon_outline);
                                    view_offline.setVisibility(View.VISIBLE);
                                    iv_battery.setImageResource(R.drawable.icon_battery_off);
                                } else {
                                    iv_status.setImageResource(R.drawable.icon_online);
                                    view_offline.setVisibility(View.GONE);
                                }
                                break;
                            }
                        }
                    }
                    // A nickname that is empty or equal to the udid is replaced by the device
                    // label plus the udid's last four characters; for example, a udid ending in
                    // 1234 shows the label followed by 1234.
                    if(deviceInfo.getNickName()!=null&&!deviceInfo.getNickName().equals("")){
                        if(!deviceInfo.getNickName().equals(deviceInfo.getUdid())){
                            tvDeviceName.setText(deviceInfo.getNickName());
                        }else{
                            tvDeviceName.setText(myDeviceFragment.getString(R.string.device)+deviceInfo.getUdid().substring(deviceInfo.getUdid().length()-4));
                        }
                    }else {
                        tvDeviceName.setText(myDeviceFragment.getString(R.string.device)+deviceInfo.getUdid().substring(deviceInfo.getUdid().length()-4));
                    }
                    // The avatar is fetched only when a URL is present, with im_device as the
                    // placeholder.
                    if(deviceInfo.getAvatarURL()!=null&&!deviceInfo.getAvatarURL().equals("")){
                        ImageLoaderUtils.getInstance().getImgFromNetByUrl(deviceInfo.getAvatarURL(),ivDevice,R.drawable.im_device);
                    }
                    // The check mark compares against the fragment's current_udid, so only the
                    // current device shows device_icon_select2.
                    if(myDeviceFragment.current_udid.equals(deviceInfo.getUdid())){
                        iv_select.setImageResource(R.drawable.device_icon_select2);
                    }else {
                        iv_select.setImageResource(R.drawable.device_icon_select1);
                    }
                    // Saves the chosen udid, and its app key when myDeviceBean lists the same
                    // udid, to preferences. It then makes the device current, moves it to the
                    // front and refreshes the fragment's adapter and the home screen's status;
                    // this step requires activity to be a HomeActivity.
                    rl_set.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferencesHelper.setUdId(activity, deviceInfo.getUdid());
                            String select_udid = deviceInfo.getUdid();
                            if(myDeviceFragment.myDeviceBean!=null&&myDeviceFragment.myDeviceBean.getSet()!=null){
                                for(MyDeviceBean.Udid device:myDeviceFragment.myDeviceBean.getSet()){
                                    if(select_udid.equals(device.getUdid())){
                                        SharedPreferencesHelper.setDeviceAppkey(activity,device.getdAppkey());
                                        break;
                                    }
                                }
                            }
                            myDeviceFragment.current_udid = deviceInfo.getUdid();
                            if(myDeviceFragment.current_udid.equals(deviceInfo.getUdid())){
                                iv_select.setImageResource(R.drawable.device_icon_select2);
                                sortData(pos);
                            }else {
                                iv_select.setImageResource(R.drawable.device_icon_select1);
                            }
                            if (myDeviceFragment != null&&myDeviceFragment.adapter!=null) {
                                myDeviceFragment.adapter.notifyDataSetChanged();

                                ((HomeActivity) activity).updateDeviceStatus();
                            }

                        }
                    });
                }
            }
        }
        // The page view itself is returned as the key object for isViewFromObject.
        return mListViews.get(position);
    }
    //这个方法用来返回PagerView的数量
    @Override
    public int getCount() {
        return mListViews.size();
    }
    //判断页面视图是否就是instantiateItem返回的对象
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are keyed by their own view, so an identity comparison matches what
        // instantiateItem returned.
        return arg0 == arg1;
    }
    /**
     * Click handler bound to one page index.
     */
    class ViewClick implements View.OnClickListener{
        private int pos;
        public ViewClick(int pos){
            this.pos = pos;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_battery:
                case R.id.iv_status:
                case R.id.iv_set:
                case R.id.ivDevice:
                case R.id.view_offline:
                    // The index is checked again at click time; an index outside devInfoList shows
                    // a toast instead of opening a screen.
                    if(myDeviceFragment!=null&&myDeviceFragment.devInfoList!=null
                            &&pos<myDeviceFragment.devInfoList.size()){
                        Intent intent = new Intent(activity, DeviceInfoActivity.class);
                        // dAppkey is added only when myDeviceBean holds the same udid, while udid
                        // is always added.
                        if(myDeviceFragment.myDeviceBean!=null&&myDeviceFragment.myDeviceBean.getSet()!=null){
                            for(MyDeviceBean.Udid device:myDeviceFragment.myDeviceBean.getSet()){
                                if(myDeviceFragment.devInfoList.get(pos).getUdid().equals(device.getUdid())){
                                    intent.putExtra("dAppkey",device.getdAppkey());
                                    break;
                                }
                            }
                        }
                        intent.putExtra("udid",myDeviceFragment.devInfoList.get(pos).getUdid());
                        // Started from the fragment with request code 1000, so the fragment
                        // receives the result.
                        myDeviceFragment.startActivityForResult(intent,1000);
                        activity.rightToLeft();
                    }else {
                        Toaster.showShortToast(activity,"请重新选择设备");
                    }

                    break;
                case  R.id.ivDeviceAdd:
                    if(myDeviceFragment!=null){
                        Intent add_intent = new Intent(activity, AddNewDeviceActivity.class);
                        myDeviceFragment.startActivityForResult(add_intent,1000);
                        activity.rightToLeft();
                    }
                    break;
            }
        }
    }
    /**
     * Looks up the page's widgets into the shared fields, with a border width of 10 on the device
     * image and 0 on the offline overlay.
     */
    private void initView(View view) {
        ivDevice = view.findViewById(R.id.ivDevice);
        ivDevice.setBorderWidth(10);
        view_offline = view.findViewById(R.id.view_offline);
        view_offline.setBorderWidth(0);
        rl_set = view.findViewById(R.id.rl_set);
        iv_select = view.findViewById(R.id.iv_select);
        iv_set = view.findViewById(R.id.iv_set);
        iv_status = view.findViewById(R.id.iv_status);
        iv_battery = view.findViewById(R.id.iv_battery);
        tvDeviceName = view.findViewById(R.id.tvDeviceName);
        ivDeviceAdd = view.findViewById(R.id.ivDeviceAdd);
    }
    /**
     * Resolves a drawable id by reading the static field of that name on R.drawable; getInt
     * ignores its argument for a static field, and any failed lookup gives icon_battery_off.
     */
    private int getResourceByReflect(String imageName){
        Class drawable = R.drawable.class;
        Field field = null;
        int r_id;
        try {
            field = drawable.getField(imageName);
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            r_id = R.drawable.icon_battery_off;
        }
        return r_id;
    }

    //移动数据
    public void sortData(int pos){
        // Works on a copy of devInfoList. Example: [A, B, C] with pos 1 gives dataList [B, A, C];
        // the remaining devices keep their order.
        List<DeviceInfoBean.DeviceInfo> centerDatas = new ArrayList<>();
        centerDatas.addAll(myDeviceFragment.devInfoList);
        if (centerDatas.size()==0){
            return;
        }
        dataList.clear();
        dataList.add(centerDatas.get(pos));
        centerDatas.remove(pos);
        for(DeviceInfoBean.DeviceInfo deviceInfo:centerDatas){
            dataList.add(deviceInfo);
        }
        // The fragment receives the reordered list to apply.
        myDeviceFragment.sortListData(dataList);
    }
}
