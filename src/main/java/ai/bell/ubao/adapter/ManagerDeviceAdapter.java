/*
 * Lists devices for group management with a select toggle on each row. The selection is stored in
 * each DeviceInfo's select flag. A click flips the flag and the row icon follows it, so callers
 * can read the choices back from the same list they passed in. A device with no usable nickname is
 * named with a device label plus the last four characters of its udid.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.DeviceInfoBean;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.view.CircleImageView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Description 群管理设备列表
 */
public class ManagerDeviceAdapter extends BaseAdapter {

    private Context context;

    private List<DeviceInfoBean.DeviceInfo> deviceInfoList;

    public ManagerDeviceAdapter(Context context, List<DeviceInfoBean.DeviceInfo> deviceInfoList) {
        this.context = context;
        this.deviceInfoList = deviceInfoList;
    }

    @Override
    public int getCount() {
        return deviceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflating with the parent and attachToRoot false applies the parent's layout params.
        // Rows are still inflated new on every call.
        View itemView = LayoutInflater.from(context).inflate(R.layout.em_manage_device_item, parent, false);
        final DeviceInfoBean.DeviceInfo deviceInfo = deviceInfoList.get(position);

        CircleImageView avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
        setUserAvatar(deviceInfo.getAvatarURL(), avatar);

        final ImageView iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
        if (deviceInfo.isSelect()) {
            iv_select.setImageResource(R.drawable.icon_select2);
        } else {
            iv_select.setImageResource(R.drawable.icon_select1);
        }

        TextView name = (TextView) itemView.findViewById(R.id.name);
        // The nickname is used only when it is non-null, non-empty and not equal to the udid;
        // otherwise the label and the udid's last four characters are shown. For example, udid
        // ABCDEF123456 gives the label plus 3456. The udid must have at least four characters for
        // substring to succeed.
        if (deviceInfo.getNickName() != null && !deviceInfo.getNickName().equals(deviceInfo.getUdid())) {
            name.setText(!deviceInfo.getNickName().equals("") ? deviceInfo.getNickName() : context.getString(R.string.device) + deviceInfo.getUdid().substring(deviceInfo.getUdid().length() - 4));
        } else {
            name.setText(context.getString(R.string.device) + deviceInfo.getUdid().substring(deviceInfo.getUdid().length() - 4));
        }

        itemView.findViewById(R.id.rl_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This changes the shared model object and updates the icon directly, without
                // notifyDataSetChanged. The new state survives later rebinding because getView
                // reads isSelect.
                deviceInfo.setSelect(!deviceInfo.isSelect());
                if (deviceInfo.isSelect()) {
                    iv_select.setImageResource(R.drawable.icon_select2);
                } else {
                    iv_select.setImageResource(R.drawable.icon_select1);
                }
            }
        });
        return itemView;
    }

    /**
     * 显示设备头像
     */
    public static void setUserAvatar(String avatar, ImageView imageView) {
        // device_icon is the fallback image passed to the loader.
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(avatar, imageView, R.drawable.device_icon);
    }
}
