/*
 * Shows the user's bound devices as pages in a ViewPager, with a row of dot indicators and a
 * loading/retry area. getMyBindDevice switches the UI to its loading state and requests the
 * bound-device list. On success the callback fixes the stored current udid and appkey, then
 * requests device info in batches of 100. Each info answer rebuilds one page view per device plus
 * one extra page, with the current device first. getDeviceStatus separately fetches live status
 * into deviceBasicInfoList. All three requests share okCallBack and are told apart by their tag
 * strings; the page views and this fragment are handed to DevicePagerAdapter.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.DevicePagerAdapter;
import ai.bell.ubao.application.KarApplication;
import ai.bell.ubao.model.DeviceBasicInfo;
import ai.bell.ubao.model.DeviceBasicInfoBean;
import ai.bell.ubao.model.DeviceInfoBean;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.model.MyDeviceBean;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
 * Page views, device lists and counters are public or package fields shared with
 * DevicePagerAdapter, which receives this fragment in initData.
 */
public class MyDeviceFragment extends BaseV4Fragment {

	/**
	 * Kept across onCreateView calls so the layout is inflated and initialised only once per
	 * fragment instance.
	 */
	private View view;
	LinearLayout circles;
	private ViewPager viewPager;

	private RelativeLayout rl_load;
	private ImageView tv_load;
	private TextView tv_freshen;
	private TextView tv_tips;

	/**
	 * Set from the "edit_udid" extra of a 1001/1002 result; reset to null when the view is first
	 * built.
	 */
	private String bind_udid;
	/**
	 * These three tags route responses inside okCallBack and let onDestroy cancel the matching
	 * requests.
	 */
	private final String MYDEVICE = "my_device";
	private final String DEVICEINFO = "device_info";
	private final String DEVICESTATUS = "device_status";

	/**
	 * Cleared and refilled with inflated fragment_device views before every setAdapter call.
	 */
	private List<View> mListViews = new ArrayList<>();// 把每个图片视图插入到这个数组中

	public DevicePagerAdapter adapter;

	/**
	 * Null until the first DEVICEINFO answer, cleared before new batches are requested, and set
	 * back to null when the account has no devices.
	 */
	public List<DeviceInfoBean.DeviceInfo> devInfoList;
	public String current_udid = "";
	/**
	 * Number of pages, kept at 1 or more; after device info arrives it is the device count plus
	 * one, e.g. 3 devices give 4 pages and 4 dots.
	 */
	public int deviceTotal = 1;
	/**
	 * Reloaded from shared preferences in initData and updateDeviceStatus.
	 */
	public List<DeviceStatusBean.DeviceStatus> deviceStatusList = new ArrayList<>();
	/**
	 * Replaced only by a DEVICESTATUS answer with err 0 and a non-null list.
	 */
	public List<DeviceBasicInfo> deviceBasicInfoList = new ArrayList<>();
	public MyDeviceBean myDeviceBean = new MyDeviceBean();
	/**
	 * Static and set in onAttach, cleared in onDetach; every request method returns early while it
	 * is null.
	 */
	private static BaseActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_my_device, container,
					false);
			initView();
			initData();
			// Runs only on the first inflation, so a recreated view keeps the udid returned
			// earlier.
			bind_udid = null;
		}
		// Added on every onCreateView but removed only in onDestroy.
		KarApplication.getInstance().addOnNetWorkChangeListener(
				onNetWorkChangeListener);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置监听
		try {
			// Swallows the ClassCastException or NullPointerException when the host is not a
			// HomeActivity or is already detached.
			HomeActivity homeActivity = (HomeActivity) activity;
			homeActivity.setPushListener();
		} catch (Exception e) {
		}
		// 每页面刷新时都要进行网络请求
		getMyBindDevice();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The status request uses the device set from the previous load, so it is skipped
			// until one load has finished.
			getDeviceStatus();
			// 每页面刷新时都要进行网络请求
			getMyBindDevice();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		// The two onAttach overloads each store the host only for their own API range, so the
		// field is assigned once per attach.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//noinspection deprecation
			activity = (BaseActivity) mActivity;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context instanceof Activity) {
				// Throws ClassCastException if the host Activity is not a BaseActivity.
				activity = (BaseActivity) context;
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消网络请求
		OkHttpUtils.getInstance().cancelTag(MYDEVICE);
		OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
		KarApplication.getInstance().removeOnNetWorkChangeListener(
				onNetWorkChangeListener);
		
	}

	private void initView() {
		circles = (LinearLayout) view.findViewById(R.id.circles);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);

		rl_load = (RelativeLayout) view.findViewById(R.id.rl_load);
		tv_load = (ImageView) view.findViewById(R.id.tv_load);
		// Stays disabled while loading; only the error paths in okCallBack enable it, so taps can
		// reload only after a failure.
		tv_load.setEnabled(false);
		tv_freshen = (TextView) view.findViewById(R.id.tv_freshen);
		tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		view.findViewById(R.id.btnAddDevice).setOnClickListener(clickListener);
	}

	private void initData() {
		// Shows the udid and status cached in preferences before any network answer arrives.
		current_udid = SharedPreferencesHelper.getUdId(activity);
		deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(activity));
		adapter = new DevicePagerAdapter(mListViews, this, activity);
		// 给ViewPager设置监听器
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Below KitKat the pager uses a software layer and default paging; otherwise three
		// offscreen pages stay alive and pages are 20dp apart.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			viewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			viewPager.setOffscreenPageLimit(3);
			viewPager.setPageMargin(Utils.dip2px(activity, 20));
		}
		tv_load.setOnClickListener(clickListener);
	}

	/**
	 * Rereads the cached status and redraws the pages, then reloads the whole list only when the
	 * message JSON has id 1011. A missing id or unparseable JSON gives -1 and no reload.
	 */
	public void updateDeviceStatus(String message) {
		if (adapter != null && activity != null) {
			deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(activity));
			adapter.notifyDataSetChanged();
		}
		if(!TextUtils.isEmpty(message)) {
			int id = -1;
			try{
				JsonParser parse = new JsonParser();
				JsonObject json = (JsonObject) parse
						.parse(message);
				id = json.get("id").getAsInt();
			}catch(Exception e){
				id = -1;
			}
			if(id == 1011) {
				getMyBindDevice();
			}
		}
	}

	/**
	 * 获取设备基本信息
	 */
	private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfos) {
		HttpUtils.getDeviceInfoNew(activity, DEVICEINFO, deviceUniqueInfos,okCallBack);
	}
	/**
	 * 获取设备状态（新接口）
	 */
	public void getDeviceStatus() {
		// Skips the request until a device list with at least one device has loaded and a
		// non-empty udid is stored.
		if (activity == null || myDeviceBean == null
				|| myDeviceBean.getSet() == null
				|| myDeviceBean.getSet().size() == 0) {
			return;
		}
		List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
		String udid_str = SharedPreferencesHelper.getUdId(activity);
		if (udid_str != null && !udid_str.equals("")) {
			current_udid = udid_str;
		} else {
			return;
		}
		for (MyDeviceBean.Udid item : myDeviceBean.getSet()) {
			DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
			deviceUniqueInfo.setdAppkey(item.getdAppkey());
			deviceUniqueInfo.setUdid(item.getUdid());
			deviceUniqueInfos.add(deviceUniqueInfo);
		}
		// Saves the udid/appkey pairs as JSON in preferences before the request is sent.
		SharedPreferencesUtils.setUserUdid(activity,JsonParseUtil.object2Json(deviceUniqueInfos));
		HttpUtils.getDeviceStatusNew(activity, DEVICESTATUS, deviceUniqueInfos,okCallBack);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 matches the request code used when starting the add-device screen; results 1001 and
		// 1002 reload the list.
		if (requestCode == 1000) {
			switch (resultCode) {
			case 1001:
			case 1002:
				if(data != null){
					bind_udid = data.getStringExtra("edit_udid");
				}
				getMyBindDevice();
				break;
			}

		}
		// Checked for any request code; refreshes the pages from dataShow, or reloads when
		// dataShow is empty.
		if(resultCode == 1005){
			flushViewDatas();
		}
	}

	// 设置ViewPager的当前页的监听器
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 利用传进的position参数更改ImageView
			setIndicator(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	KarApplication.OnNetWorkChangeListener onNetWorkChangeListener = new KarApplication.OnNetWorkChangeListener() {

		@Override
		public void onNetWorkStatusChange(int networkType) {
			// -1 表示网络断开
			if (networkType != -1) {
				// Any value other than -1 means connectivity returned, so the list is fetched
				// again.
				getMyBindDevice();
			}
		}
	};
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			case R.id.btnAddDevice:
				Intent intent = new Intent(activity,
						ConnectNetworkFirstStepActivity.class);
				// Request code 1000 is what onActivityResult checks for.
				startActivityForResult(intent, 1000);
				activity.rightToLeft();
				break;
			// Reachable only after an error path has enabled tv_load.
			case R.id.tv_load:
				getMyBindDevice();
				break;
				default:
					break;

			}
		}
	};

	// 给动态加的小白点
	private void buildCircles() {
		// Pixel padding is 6dp rounded, e.g. density 2.0 gives (int)(12 + 0.5) = 12px on each side
		// of a dot.
		if (activity == null) {
			return;
		}
		circles.removeAllViews();
		float density = activity.getResources().getDisplayMetrics().density;
		int leftMargin = (int) (6 * density + 0.5f);
		for (int i = 0; i < deviceTotal; i++) {
			// With a single page the loop exits at once, so no dots are shown.
			if (deviceTotal <= 1) {
				break;
			}
			ImageView imageView = new ImageView(activity);
			imageView.setImageResource(R.drawable.icon_scroll1);
			ViewGroup.LayoutParams lP = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(lP);
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(leftMargin, 0, leftMargin, 0);
			circles.addView(imageView);
		}
		setIndicator(0);
	}

	// 更改ImageView
	private void setIndicator(int selectItems) {
		// Ignores positions past the last page and the single-page case; null children are skipped
		// in case fewer dots exist than pages.
		if (selectItems >= deviceTotal || deviceTotal <= 1) {
			return;
		}
		for (int i = 0; i < deviceTotal; i++) {
			ImageView imageView = (ImageView) circles.getChildAt(i);
			if (imageView == null) {
				continue;
			}
			if (i == selectItems) {
				imageView.setImageResource(R.drawable.icon_scroll2);
			} else {
				imageView.setImageResource(R.drawable.icon_scroll1);
			}
		}
	}

	/**
	 * Shows the spinner, tips and loading text and reattaches the adapter before the request, so
	 * results land in a known state. View null checks cover calls made before initView.
	 */
	public void getMyBindDevice() {
		if (activity == null) {
			return;
		}
		if (rl_load != null) {
			rl_load.setVisibility(View.VISIBLE);
		}
		if (tv_load != null) {
			tv_load.setImageResource(R.drawable.card_loading);
			tv_load.setEnabled(false);
			// The cast requires card_loading to be an AnimationDrawable; a different drawable type
			// would throw here.
			AnimationDrawable animationDrawable = (AnimationDrawable) tv_load
					.getDrawable();
			animationDrawable.start();
		}

		if (tv_freshen != null) {
			tv_freshen.setVisibility(View.INVISIBLE);
		}
		if (tv_tips != null) {
			tv_tips.setText(R.string.add_device_loading);
			tv_tips.setTextColor(Color.parseColor("#dadada"));
		}
		if (viewPager != null) {
			// Setting the adapter again makes the pager rebuild its pages from the current
			// mListViews.
			viewPager.setAdapter(adapter);
		}
		if (activity != null) {
			HttpUtils.getMyBindDevice(activity, MYDEVICE, okCallBack);
		}

	}

	/**
	 * Filled only by sortListData; flushViewDatas copies it into devInfoList.
	 */
	private List<DeviceInfoBean.DeviceInfo> dataShow = new ArrayList<>();
	public void sortListData (List<DeviceInfoBean.DeviceInfo> list) {
		dataShow.clear();
		dataShow.addAll(list);
	}
	/**
	 * 刷新布局数据
	 */
	public void flushViewDatas() {
		// Copies dataShow into devInfoList and jumps to the first page without rebuilding page
		// views. If either list is null or dataShow is empty, it falls back to a network reload.
		if(devInfoList != null && dataShow != null && dataShow.size() > 0) {
			devInfoList.clear();
			devInfoList.addAll(dataShow);
			viewPager.setCurrentItem(0);
		}else{
			getMyBindDevice();
		}
	}

	// 结果回调
	private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
		@Override
		public void onBefore(Request request, Object tag) {
		}

		@Override
		public void onAfter(Object tag) {
		}

		@Override
		public void onError(Call call, Response response, Exception e,
				Object tag) {
			// Only a failed MYDEVICE request changes the UI: one blank page, no dots, an enabled
			// reload icon and red error text. Failed DEVICEINFO or DEVICESTATUS requests leave the
			// screen as it was.
			if (tag.toString().equals(MYDEVICE)) {
				if (viewPager != null) {
					try {
						deviceTotal = 1;
						mListViews.clear();
						View newList = LayoutInflater.from(activity).inflate(
								R.layout.fragment_device, null);
						mListViews.add(newList);
						viewPager.setAdapter(adapter);
						buildCircles();
						rl_load.setVisibility(View.VISIBLE);
						tv_load.setImageResource(R.drawable.card_loading);
						AnimationDrawable animationDrawable = (AnimationDrawable) tv_load
								.getDrawable();
						animationDrawable.stop();
						tv_load.setImageResource(R.drawable.im_reload);
						tv_load.setEnabled(true);
						tv_freshen.setVisibility(View.VISIBLE);
						tv_tips.setText(R.string.add_device_loading_error);
						tv_tips.setTextColor(getResources().getColor(
								R.color.holo_red_light));
					} catch (Exception e2) {
						// If the normal error path throws, this repeats its status-area updates
						// with a literal red colour.
						rl_load.setVisibility(View.VISIBLE);
						tv_load.setImageResource(R.drawable.card_loading);
						AnimationDrawable animationDrawable = (AnimationDrawable) tv_load
								.getDrawable();
						animationDrawable.stop();
						tv_load.setImageResource(R.drawable.im_reload);
						tv_load.setEnabled(true);
						tv_freshen.setVisibility(View.VISIBLE);
						tv_tips.setText(R.string.add_device_loading_error);
						tv_tips.setTextColor(Color.parseColor("#ffff4444"));
					}
				}
			}
		}

		@Override
		public void onResponse(Object response, Object tag) {
			if (tag.toString().equals(MYDEVICE)) {
				// 网络请求发送成功以后
				if (response != null) {
					// A null body is treated the same as an unparseable one and leads to the error
					// state below.
					myDeviceBean = JsonParseUtil.json2Object(
							response.toString(), MyDeviceBean.class);
				} else {
					myDeviceBean = null;
				}
				if (myDeviceBean == null || myDeviceBean.getSet() == null) {
					rl_load.setVisibility(View.VISIBLE);
					tv_load.setImageResource(R.drawable.card_loading);
					AnimationDrawable animationDrawable = (AnimationDrawable) tv_load
							.getDrawable();
					animationDrawable.stop();
					tv_load.setImageResource(R.drawable.im_reload);
					tv_load.setEnabled(true);
					tv_freshen.setVisibility(View.VISIBLE);
					tv_tips.setText(R.string.add_device_loading_error);
					tv_tips.setTextColor(getResources().getColor(
							R.color.holo_red_light));
				} else {
					// Set to the raw device count first; the branches below bring it to at least
					// 1.
					deviceTotal = myDeviceBean.getSet().size();
					if(activity == null || viewPager == null) {
						return;
					}
					// No bound devices: one blank page and the loader hidden, with no error text.
					if (deviceTotal == 0) {
						devInfoList = null;
						deviceTotal = 1;
						mListViews.clear();
						View newList = LayoutInflater.from(activity).inflate(
								R.layout.fragment_device, null);
						mListViews.add(newList);
						viewPager.setAdapter(adapter);
						buildCircles();
						rl_load.setVisibility(View.GONE);
						tv_load.setImageResource(R.drawable.card_loading);
						AnimationDrawable animationDrawable = (AnimationDrawable) tv_load
								.getDrawable();
						animationDrawable.stop();
					} else {
						List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
						String udid_str = SharedPreferencesHelper.getUdId(activity);
						String deviceAppkey = SharedPreferencesHelper.getDeviceAppkey(activity);
						// With no stored udid or appkey, the first bound device's values are
						// stored, and a null value becomes an empty string.
						if(TextUtils.isEmpty(udid_str)){
							udid_str = myDeviceBean.getSet().get(0).getUdid();
							if(udid_str == null){
								udid_str = "";
							}
							SharedPreferencesHelper.setUdId(activity,
									udid_str);
						}
						if(TextUtils.isEmpty(deviceAppkey)){
							deviceAppkey = myDeviceBean.getSet().get(0).getdAppkey();
							if(deviceAppkey == null){
								deviceAppkey = "";
							}
							SharedPreferencesHelper.setDeviceAppkey(activity, deviceAppkey);
						}
						current_udid = udid_str;
						// Stays true when the stored udid is not among the bound devices, e.g.
						// after that device was unbound; the first device then becomes current.
						boolean isRemove = true;
						for (MyDeviceBean.Udid item : myDeviceBean.getSet()) {
							DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
							deviceUniqueInfo.setdAppkey(item.getdAppkey());
							deviceUniqueInfo.setUdid(item.getUdid());
							deviceUniqueInfos.add(deviceUniqueInfo);

							if (current_udid.equals(item.getUdid())) {
								isRemove = false;
							}
						}
						if (isRemove) {
							current_udid = myDeviceBean.getSet().get(0)
									.getUdid();
							SharedPreferencesHelper.setUdId(activity,
									current_udid);
							SharedPreferencesHelper.setDeviceAppkey(
									activity, myDeviceBean.getSet().get(0)
											.getdAppkey());
						}
						// Stored again here because the device set may have changed since the last
						// status request.
						SharedPreferencesUtils.setUserUdid(activity,JsonParseUtil.object2Json(deviceUniqueInfos));
						((HomeActivity) activity).updateDeviceStatus();

						// Requests device info in batches of 100; e.g. 250 devices gives 3 batches
						// of indices 0-99, 100-199, 200-249, and 100 devices gives 1 batch
						// covering 0-99. The batches of an earlier load still on the way are
						// dropped, since their answers add to the list cleared here.
						int count = (deviceTotal + 99) / 100;
						OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
						if (devInfoList != null) {
							devInfoList.clear();
						}

						for (int i = 0; i < count; i++) {
							List<DeviceUniqueInfo> deviceUniqueInfos_item = new ArrayList<>();
							for (int j = 0; j < 100; j++) {
								if (i * 100 + j >= deviceTotal) {
									break;
								}
								DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
								deviceUniqueInfo.setUdid(myDeviceBean
										.getSet().get(i * 100 + j).getUdid());
								deviceUniqueInfo
										.setdAppkey(myDeviceBean.getSet()
												.get(i * 100 + j)
												.getdAppkey());
								deviceUniqueInfos_item
										.add(deviceUniqueInfo);
							}
							// 获取设备基本信息并更新界面
							getDeviceInfo(deviceUniqueInfos_item);
						}
					}
				}
			} else if (tag.toString().equals(DEVICEINFO)) {
				// Parsed before the activity check; only the handling below needs the activity.
				DeviceInfoBean deviceInfoBean = JsonParseUtil.json2Object(
						response.toString(), DeviceInfoBean.class);
				if(activity == null) {
					return;
				}
				if (deviceInfoBean == null
						|| deviceInfoBean.getDevInfoList() == null) {
					rl_load.setVisibility(View.VISIBLE);
					tv_load.setImageResource(R.drawable.card_loading);
					AnimationDrawable animationDrawable = (AnimationDrawable) tv_load
							.getDrawable();
					animationDrawable.stop();
					tv_load.setImageResource(R.drawable.im_reload);
					tv_load.setEnabled(true);
					tv_freshen.setVisibility(View.VISIBLE);
					tv_tips.setText(R.string.add_device_loading_error);
					tv_tips.setTextColor(getResources().getColor(
							R.color.holo_red_light));
				} else {
					// Each DEVICEINFO response adds its batch to the list cleared when the batches
					// were requested, so the list ends up holding every batch.
					if (devInfoList == null) {
						devInfoList = new ArrayList<>();
					}
					devInfoList.addAll(deviceInfoBean.getDevInfoList());
					// 置顶当前设备
					DeviceInfoBean.DeviceInfo deviceInfo = null;
					// Moves the current device to index 0. The loop breaks right after remove, so
					// the iterator is never advanced over the changed list.
					for (DeviceInfoBean.DeviceInfo item : devInfoList) {
						if (item.getUdid().equals(current_udid)) {
							deviceInfo = item;
							devInfoList.remove(item);
							break;
						}
					}

					if (deviceInfo != null) {
						devInfoList.add(0, deviceInfo);
						adapter.sortData(0);
					}
					// One extra page beyond the devices, e.g. 3 devices give 4 page views. With
					// several batches, the pages and dots are rebuilt after each batch arrives.
					deviceTotal = devInfoList.size() + 1;
					mListViews.clear();
					for (int i = 0; i < deviceTotal; i++) {
						View newList = LayoutInflater.from(activity).inflate(
								R.layout.fragment_device, null);
						mListViews.add(newList);
					}
					viewPager.setAdapter(adapter);
					buildCircles();
					rl_load.setVisibility(View.GONE);
					tv_load.setImageResource(R.drawable.card_loading);
					AnimationDrawable animationDrawable = (AnimationDrawable) tv_load
							.getDrawable();
					animationDrawable.stop();
				}
			} else if(tag.toString().equals(DEVICESTATUS)){
				// Any other err value or a null list keeps the previous status list and leaves the
				// pages as they were.
				DeviceBasicInfoBean deviceBasicInfoBean = JsonParseUtil.json2Object(response.toString(),DeviceBasicInfoBean.class);
				if(deviceBasicInfoBean != null && deviceBasicInfoBean.getErr() == 0 && deviceBasicInfoBean.getList() != null){
					deviceBasicInfoList = deviceBasicInfoBean.getList();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

}
