/*
 * Shows area names with their codes prefixed by a plus sign and sends a tapped row's position back
 * to the hosting screen.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.ZoneDescriptionModel;
import ai.bell.ubao.ui.ResetPasswordActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 区号列表：点击一行即选中该区号
 */
public class ZoneDescriptionAdapter extends BaseAdapter {

    private Context context;
    private List<ZoneDescriptionModel> list;

    /**
     * The context must be a ResetPasswordActivity, since a row click casts it to that type.
     */
    public ZoneDescriptionAdapter(Context context, List<ZoneDescriptionModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zone_description, parent, false);
        }
        // For example, a code of 86 is shown as "+86".
        ZoneDescriptionModel model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) convertView.findViewById(R.id.tv_code)).setText("+" + model.getCode());
        // A new listener is set on each bind so a recycled row reports its current position rather
        // than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ResetPasswordActivity) context).setArea(position);
            }
        });
        return convertView;
    }
}
