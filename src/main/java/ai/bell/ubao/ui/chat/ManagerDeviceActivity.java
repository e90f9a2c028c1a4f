/*
 * Lets the user pick devices to add to or remove from a group through three chained HTTP requests.
 * All three share one callback and are told apart by tag. onCreate asks for the user's bound
 * devices. That answer triggers a device-info request, and its result is filtered against the
 * group's device_list and shown in the list. The "complete" button sends the selected UDIDs as an
 * add or remove request; success returns result 1001 and closes the screen. deviceInfoList backs
 * the adapter and is also where onClick reads the selection.
 */
package ai.bell.ubao.ui.chat;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.ManagerDeviceAdapter;
import ai.bell.ubao.model.DeviceInfoBean;
import ai.bell.ubao.model.MyDeviceBean;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.ui.BaseActivity;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 群组设备管理：type 0 从自己的设备中选择加入群组，type 1 从群组的设备（device_list）中选择移除
 */
public class ManagerDeviceActivity extends BaseActivity {

    /**
     * Tags passed with each request and compared in onResponse to tell which step a response
     * belongs to.
     */
    private final String MY_DEVICE = "my_device";
    private final String DEVICE_INFO = "device_info";
    private final String MANAGE_DEVICE = "manage_device";

    private String groupId;
    private int type;
    /**
     * UDIDs already in the group; an absent extra becomes an empty list, so the filter's
     * contains() never hits null.
     */
    private List<String> device_list;
    private List<DeviceInfoBean.DeviceInfo> deviceInfoList = new ArrayList<>();
    private ListView lv_device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_manager_device, null);
        RelativeLayout rl_body = (RelativeLayout) findViewById(R.id.rl_body);
        rl_body.addView(rootView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        groupId = getIntent().getStringExtra("groupId");
        // Defaults to 0 (add) when the extra is missing.
        type = getIntent().getIntExtra("type", 0);
        device_list = getIntent().getStringArrayListExtra("device_list");
        if (device_list == null) {
            device_list = new ArrayList<>();
        }
        setTitle(getString(type == 0 ? R.string.add_device : R.string.remove_device));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_right)).setText(R.string.complete);
        lv_device = (ListView) findViewById(R.id.lv_device);

        HttpUtils.getMyBindDevice(this, MY_DEVICE, okCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            case R.id.rl_right:
                List<String> udids = new ArrayList<>();
                for (DeviceInfoBean.DeviceInfo deviceInfo : deviceInfoList) {
                    if (deviceInfo.isSelect()) {
                        udids.add(deviceInfo.getUdid());
                    }
                }
                // Nothing is sent with an empty selection; any type other than 0 takes the remove
                // path.
                if (udids.size() == 0) {
                    Toaster.showShortToast(this, "请选择设备");
                } else if (type == 0) {
                    HttpUtils.addGroupDevice(this, MANAGE_DEVICE, groupId, udids, okCallBack);
                } else {
                    HttpUtils.removeGroupDevice(this, MANAGE_DEVICE, groupId, udids, okCallBack);
                }
                break;
        }
    }

    /**
     * As a field initializer this is set during construction, so it is already non-null when
     * onCreate passes it to the first request.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Toaster.showShortToast(ManagerDeviceActivity.this, "网络异常，请检查网络");
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // If the bound-device response fails to parse or has no set, the chain stops here with
            // no message and the list stays empty.
            if (tag.toString().equals(MY_DEVICE)) {
                MyDeviceBean myDeviceBean = JsonParseUtil.json2Object(response.toString(), MyDeviceBean.class);
                if (myDeviceBean != null && myDeviceBean.getSet() != null) {
                    List<DeviceUniqueInfo> devices = new ArrayList<>();
                    for (MyDeviceBean.Udid udid : myDeviceBean.getSet()) {
                        // Each bound device becomes a DeviceUniqueInfo carrying its udid and
                        // dAppkey, the form the device-info request takes.
                        DeviceUniqueInfo device = new DeviceUniqueInfo();
                        device.setUdid(udid.getUdid());
                        device.setdAppkey(udid.getdAppkey());
                        devices.add(device);
                    }
                    HttpUtils.getDeviceInfoNew(ManagerDeviceActivity.this, DEVICE_INFO, devices, okCallBack);
                }
            } else if (tag.toString().equals(DEVICE_INFO)) {
                DeviceInfoBean deviceInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceInfoBean.class);
                if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null) {
                    // Cleared first so a repeated response replaces the rows instead of appending
                    // to them.
                    deviceInfoList.clear();
                    // 添加时列出不在群组中的设备，移除时列出群组中的设备
                    for (DeviceInfoBean.DeviceInfo deviceInfo : deviceInfoBean.getDevInfoList()) {
                        // Keeps a device when its membership matches the mode. With type 0, a UDID
                        // in device_list gives true == false and is skipped, while one outside
                        // gives false == false and is listed; type 1 inverts this.
                        if (device_list.contains(deviceInfo.getUdid()) == (type == 1)) {
                            deviceInfoList.add(deviceInfo);
                        }
                    }
                    lv_device.setAdapter(new ManagerDeviceAdapter(ManagerDeviceActivity.this, deviceInfoList));
                } else {
                    Toaster.showShortToast(ManagerDeviceActivity.this, "获取设备信息失败");
                }
            } else if (tag.toString().equals(MANAGE_DEVICE)) {
                ResponseCommonBean bean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (bean != null && bean.getErrorCode() == 0) {
                    setResult(1001);
                    finish();
                    leftToRight();
                } else {
                    // Shows the server's message when the response parsed, or a fixed failure text
                    // when it did not.
                    Toaster.showShortToast(ManagerDeviceActivity.this, bean == null ? "操作失败" : bean.getMessage());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(MY_DEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICE_INFO);
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
