/*
 * Draws the two sections of a group detail screen. Each outer row holds one inner list of
 * GroupMemberInfo: row 0 is drawn as the member section with a QR code entry, and row 1 as the
 * device section. For each row the adapter inflates a new item view and sets a header title. It
 * shows a count worked out from the inner list size, then hands that list to a
 * GroupMemberInfoAdapter in the row's grid. It passes 0 or 1 so the inner adapter knows which
 * trailing action cells to draw.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.GroupMemberInfo;
import ai.bell.ubao.ui.chat.GroupDetailActivity;
import ai.bell.ubao.view.ExpandGridView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Description 群成员适配器
 */
public class GroupMemberAdapter extends BaseAdapter {

    private Context context;

    /**
     * The outer index picks the section. Only indexes 0 and 1 get a title and QR visibility set;
     * any other row keeps the layout defaults.
     */
    private List<List<GroupMemberInfo>> groupMemberInfo;

    public GroupMemberAdapter(Context context, List<List<GroupMemberInfo>> groupMemberInfo) {
        this.context = context;
        this.groupMemberInfo = groupMemberInfo;
    }

    @Override
    public int getCount() {
        return groupMemberInfo.size();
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
        // convertView is ignored, so every call inflates a new view with no parent and no row is
        // reused.
        View itemView = LayoutInflater.from(context).inflate(R.layout.em_group_member_item, null);
        final List<GroupMemberInfo> memberInfo = groupMemberInfo.get(position);
        TextView type = (TextView) itemView.findViewById(R.id.type);
        RelativeLayout rl_qrcode = (RelativeLayout) itemView.findViewById(R.id.rl_qrcode);
        if (position == 0) {
            type.setText(R.string.member_title);
            rl_qrcode.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            type.setText(R.string.device_title);
            rl_qrcode.setVisibility(View.GONE);
        }

        TextView num = (TextView) itemView.findViewById(R.id.num);
        ExpandGridView gv_member = (ExpandGridView) itemView.findViewById(R.id.gv_member);
        if (position == 0) {
            if (memberInfo.size() > 0) {
                // The count leaves out the trailing add cell. For example, 5 entries (4 members
                // plus the add cell) show "(4人)".
                num.setText("(" + (memberInfo.size() - 1) + "人)");
            } else {
                num.setText("(0人)");
            }
            GroupMemberInfoAdapter adapter = new GroupMemberInfoAdapter(context, memberInfo, 0);
            gv_member.setAdapter(adapter);
        } else {
            // The device list ends with an add cell and a remove cell, so both are subtracted. A
            // single entry is only the add cell and gives 0. For example, 5 entries give 3, and an
            // empty list would give -2, which the clamp below turns into 0.
            int count = memberInfo.size();
            // 只有加台按钮
            if (count == 1) {
                count = 0;
            } else {
                // 有移除按钮和加台按钮
                count = count - 2;
            }
            if (count < 0) {
                count = 0;
            }
            num.setText("(" + count + "台)");
            GroupMemberInfoAdapter adapter = new GroupMemberInfoAdapter(context, memberInfo, 1);
            gv_member.setAdapter(adapter);
        }

        // The listener is attached on every row, even where the QR layout is hidden. The cast runs
        // at click time, so the context must be a GroupDetailActivity.
        rl_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GroupDetailActivity) context).showQRDialog();
            }
        });

        return itemView;
    }

}
