/*
 * Draws the cells of one section's grid, in member mode (type 0) or device mode (type 1). The last
 * entries of the list are placeholders for action cells, not real members. In member mode the last
 * entry becomes an add cell. In device mode a one-entry list is only an add cell; otherwise the
 * second-to-last entry becomes an add cell and the last becomes a remove cell. Action cells get a
 * ViewClick that calls the host GroupDetailActivity's invite, add-device or remove-device method.
 * Ordinary cells show a nickname and an avatar loaded through ImageLoaderUtils.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.GroupMemberInfo;
import ai.bell.ubao.ui.chat.GroupDetailActivity;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.view.CircleImageView;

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
public class GroupMemberInfoAdapter extends BaseAdapter {

    private Context context;

    /**
     * The trailing placeholder entries are counted in getCount, so the grid draws them as ordinary
     * positions.
     */
    private List<GroupMemberInfo> groupMemberInfo;

    /**
     * 0为成员    1为设备
     */
    private int type;

    public GroupMemberInfoAdapter(Context context, List<GroupMemberInfo> groupMemberInfo, int type) {
        this.context = context;
        this.groupMemberInfo = groupMemberInfo;
        this.type = type;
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
        // No view is reused; each cell is inflated new with no parent.
        View view = LayoutInflater.from(context).inflate(R.layout.em_group_member_info_item, null);
        GroupMemberInfo memberInfo = groupMemberInfo.get(position);
        RelativeLayout rl_info = (RelativeLayout) view.findViewById(R.id.rl_info);
        CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
        TextView name = (TextView) view.findViewById(R.id.name);
        // 群成员
        if (type == 0) {
            // The color is set before the add-cell check, so in a one-entry member list position 0
            // is both yellow and the add cell.
            if (position == 0) {
                name.setTextColor(context.getResources().getColor(R.color.color_yellow));
            } else {
                name.setTextColor(context.getResources().getColor(R.color.color_black));
            }

            // 最后一个为加号
            if (position == groupMemberInfo.size() - 1) {
                avatar.setImageResource(R.drawable.chat_group_add);
                name.setText(R.string.member_add);
                rl_info.setOnClickListener(new ViewClick(0));
            } else {
                // A null nickname and an empty nickname both leave the name blank.
                if (memberInfo.getNickName() != null) {
                    name.setText(!memberInfo.getNickName().equals("") ? memberInfo.getNickName() : "");
                } else {
                    name.setText("");
                }
                setUserAvatar(context, memberInfo.getAvatarURL(), avatar);
            }

        }
        // 群设备
        else {
            // 只有一个item 加号
            if (groupMemberInfo.size() == 1) {
                avatar.setImageResource(R.drawable.chat_group_add);
                name.setText(R.string.member_add);
                rl_info.setOnClickListener(new ViewClick(1));
            }
            // 最后一个item 减号
            else if (position == groupMemberInfo.size() - 1) {
                avatar.setImageResource(R.drawable.chat_group_delect);
                name.setText(R.string.member_remove);
                rl_info.setOnClickListener(new ViewClick(2));
            }
            // 倒数第二个item加号（增加设备）
            else if (position == groupMemberInfo.size() - 2) {
                avatar.setImageResource(R.drawable.chat_group_add);
                name.setText(R.string.member_add);
                rl_info.setOnClickListener(new ViewClick(1));
            }
            // 正常显示设备
            else {
                // Ordinary device cells get no click listener.
                setUserAvatar(context, memberInfo.getAvatarURL(), avatar);
                if (memberInfo.getNickName() != null) {
                    name.setText(!memberInfo.getNickName().equals("") ? memberInfo.getNickName() : "");
                } else {
                    name.setText("");
                }
            }
        }

        return view;
    }

    /**
     * Its own type field, separate from the adapter's, selects the action: 0 invites a member, 1
     * adds a device, 2 removes a device.
     */
    class ViewClick implements View.OnClickListener {

        private int type;

        public ViewClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // The listener is only attached to rl_info, so the other ids fall through to default
            // and do nothing.
            switch (v.getId()) {
                case R.id.rl_info:
                    try {
                        if (type == 0) {
                            ((GroupDetailActivity) context).inviteMember();
                        } else if (type == 1) {
                            ((GroupDetailActivity) context).addDevice();
                        } else if (type == 2) {
                            ((GroupDetailActivity) context).removeDevice();
                        }
                    } catch (Exception e) {
                        // 宿主不是群详情页时忽略点击
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 显示成员头像
     */
    public static void setUserAvatar(Context context, String avatar, CircleImageView imageView) {
        // The group face drawable is passed to the loader as the fallback image for this URL; the
        // context argument is not read.
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(avatar, imageView, R.drawable.icon_chat_group_face1);
    }

}
