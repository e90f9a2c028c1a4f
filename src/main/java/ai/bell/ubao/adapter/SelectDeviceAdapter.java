/*
 * Lists the user's devices in a selection popup owned by MusicActivity. Row 0 always shows the
 * phone icon, and other rows show the device avatar. The selected row is the one whose udid equals
 * the activity's select_udid. Tapping a row first checks the cached device status list and, for a
 * device without a udid, checks Wi-Fi. It then writes select_udid, redraws every row and closes
 * the popup.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.DeviceInfoBean;
import ai.bell.ubao.model.DeviceStatusBean;
import ai.bell.ubao.ui.MusicActivity;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.Utils;
import ai.bell.ubao.view.CircleImageView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.List;

public class SelectDeviceAdapter extends BaseAdapter {
    
    private List<DeviceInfoBean.DeviceInfo> deviceInfoList;
    /**
     * The constructor casts the given Context to MusicActivity, so any other context throws
     * ClassCastException at construction.
     */
    private MusicActivity context;

    public SelectDeviceAdapter(Context context, List<DeviceInfoBean.DeviceInfo> deviceInfoList) {
        super();
        this.context = (MusicActivity) context;
        this.deviceInfoList = deviceInfoList;
    }

    @Override
    public int getCount() {
        return deviceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the device. Callers must read deviceInfoList to get the
        // device.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.em_manage_device_item, parent, false);
        final DeviceInfoBean.DeviceInfo deviceInfo = deviceInfoList.get(position);

        CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
        // The first entry is treated as the phone itself and always shows the phone drawable
        // instead of a downloaded avatar.
        if (position == 0){
            avatar.setImageResource(R.drawable.chat_im_moble);
        } else {
            setUserAvatar(deviceInfo.getAvatarURL(), avatar);
        }
        final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
        // Calls equals on select_udid, so the activity must keep it non-null. The tap handler
        // stores "" rather than null for this reason.
        if (context.select_udid.equals(deviceInfo.getUdid())){
            iv_select.setImageResource(R.drawable.device_icon_select2);
        }else{
            iv_select.setImageResource(R.drawable.device_icon_select1);
        }
        TextView name = (TextView) view.findViewById(R.id.name);
        // Shows the nickname when it is non-null and non-empty, and the udid otherwise.
        if (deviceInfo.getNickName() != null) {
            if (!deviceInfo.getNickName().equals("")){
                name.setText(deviceInfo.getNickName());
            }else{
                name.setText(deviceInfo.getUdid());
            }
        }else {
            name.setText(deviceInfo.getUdid());
        }

        //选择设备
        view.findViewById(R.id.rl_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Statuses come from JSON cached in shared preferences. A matching entry with
                // online == 2 blocks the selection with the offline toast, before anything else
                // changes.
                List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(context));
                 if (deviceStatusList!=null){
                     for (DeviceStatusBean.DeviceStatus deviceStatus: deviceStatusList) {
                         if (deviceInfo.getUdid()!=null&&deviceInfo.getUdid().equals(deviceStatus.getUdid())&&deviceStatus.getOnline()==2){//设备离线
                             Toaster.showShortToast(context,context.getString(R.string.device_off_line));
                             return;
                         }
                     }
                 }
                // An entry with a null or empty udid can only be chosen while Wi-Fi is on.
                if (deviceInfo.getUdid()==null||deviceInfo.getUdid().equals("")){
                    if (!Utils.getWifiState(context)){
                        Toaster.showShortToast(context,context.getString(R.string.network_enable));
                        return;
                    }
                }
                // The isSelect flag and the icon set here only last until notifyDataSetChanged,
                // which redraws each row from select_udid.
                deviceInfo.setSelect(!deviceInfo.isSelect());
                // select_udid is the single source of selection. The refresh then redraws every
                // row against it, so only the matching row shows selected. A null udid is kept as
                // "", which is how the activity knows the phone.
                context.select_udid=deviceInfo.getUdid()==null?"":deviceInfo.getUdid();
                if (deviceInfo.isSelect()){
                    iv_select.setImageResource(R.drawable.device_icon_select2);
                }else{
                    iv_select.setImageResource(R.drawable.device_icon_select1);
                }
                notifyDataSetChanged();
                // Closes the popup once the new selection is in place.
                context.dismissSelectPop();
            }
        });

        return view;
    }

    public static void setUserAvatar(String avatar,ImageView imageView) {
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(avatar, imageView, R.drawable.icon_avatar1);
    }
}
