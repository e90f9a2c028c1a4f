/*
 * Lists QRCodeInfo entries as device-style rows. Each row shows a placeholder avatar, hides the
 * selection icon and shows the entry's data content as its name, or an empty name when any link in
 * that chain is null.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.QRCodeInfo;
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

public class ApplyAdapter extends BaseAdapter {

    private Context context;
    private List<QRCodeInfo> mQRCodeInfoList;

    public ApplyAdapter(Context context, List<QRCodeInfo> mQRCodeInfoList) {
        this.context = context;
        this.mQRCodeInfoList = mQRCodeInfoList;
    }

    @Override
    public int getCount() {
        return mQRCodeInfoList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView. Passing parent with false
        // sizes the row against the list without attaching it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.em_manage_device_item, parent, false);

        QRCodeInfo mQRCodeInfo = mQRCodeInfoList.get(position);

        CircleImageView avatar = (CircleImageView)itemView.findViewById(R.id.avatar);
        setUserAvatar("", avatar);
        ImageView iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
        iv_select.setVisibility(View.GONE);
        TextView name = (TextView) itemView.findViewById(R.id.name);
        // Each link is null-checked so a missing entry, data or content leaves the name blank
        // instead of throwing.
        if (mQRCodeInfo!=null&&mQRCodeInfo.getData() != null&&mQRCodeInfo.getData().getContent() != null){
            name.setText(mQRCodeInfo.getData().getContent());
        }else {
            name.setText("");
        }
        return itemView;
    }

    /**
     * Loads the image into the view with the group chat icon as its placeholder drawable.
     */
    public static void setUserAvatar(String url, ImageView imageView) {
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(url, imageView, R.drawable.chat_im_group);
    }

}
