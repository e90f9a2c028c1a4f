/*
 * Lists the users bound to a device. The first two rows can carry an owner or member section
 * header, and the last row shows a bottom divider. In remove mode, tapping a row toggles that
 * user's account, as a string, in remove_list, and the new count goes to the host
 * BindUserManageActivity. An owner in the first row can never be selected. The host switches modes
 * with setRemove and reads or clears the selection through the list accessors.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.BindUserInfo;
import ai.bell.ubao.ui.BindUserManageActivity;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.view.CircleImageView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BindUserManageAdapter extends BaseAdapter {

    private Context context;
    private List<BindUserInfo> bindUserInfoList;
    /**
     * Selection icons and taps take effect only while this is true. setRemove does not redraw, so
     * the caller must refresh the list to show the change.
     */
    private boolean isRemove = false;
    /**
     * Holds account ids as strings. Membership decides the selected icon and its size is the count
     * shown by the host.
     */
    private List<String> remove_list = new ArrayList<>();


    public BindUserManageAdapter(Context context, List<BindUserInfo> bindUserInfoList) {
        this.context = context;
        this.bindUserInfoList = bindUserInfoList;

    }

    @Override
    public int getCount() {
        return bindUserInfoList.size();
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
        // A new row is inflated on every call, so each bind starts from the layout's default
        // visibility and text colour.
        View itemView = LayoutInflater.from(context).inflate(R.layout.bind_user_manage_item, parent, false);
        final BindUserInfo bindUserInfo = bindUserInfoList.get(position);
        View view_bottom = itemView.findViewById(R.id.view_bottom);
        // The bottom divider is shown only under the final row.
        if (position == bindUserInfoList.size() - 1) {
            view_bottom.setVisibility(View.VISIBLE);
        } else {
            view_bottom.setVisibility(View.GONE);
        }
        RelativeLayout rl_title = (RelativeLayout) itemView.findViewById(R.id.rl_title);
        TextView name = (TextView) itemView.findViewById(R.id.name);
        // Headers can appear only in rows 0 and 1. Row 0 gets the owner header when its auth type
        // is 0 and the member header otherwise. Row 1 gets the member header only when row 0 is an
        // owner, so members start right after the owner. Otherwise row 1 keeps its header hidden.
        if (position < 2) {
            rl_title.setVisibility(View.GONE);
            ImageView iv_title = (ImageView) itemView.findViewById(R.id.iv_title);
            TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            // auth type 0 marks the owner of the device
            if ((position==0&&bindUserInfo.getAuthType()==0)){
                rl_title.setVisibility(View.VISIBLE);
                iv_title.setImageResource(R.drawable.administrator);
                tv_title.setText(R.string.bind_manager_own);
                name.setTextColor(context.getResources().getColor(R.color.color_yellow));
            }else if ((position==0&&bindUserInfo.getAuthType()!=0)||(position!=0&&bindUserInfoList.get(0).getAuthType() == 0)){
                rl_title.setVisibility(View.VISIBLE);
                iv_title.setImageResource(R.drawable.member);
                tv_title.setText(R.string.bind_manager_member);
                name.setTextColor(context.getResources().getColor(R.color.color_black));
            }


        } else {
            rl_title.setVisibility(View.GONE);
        }

        CircleImageView avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
        setUserAvatar(bindUserInfo.getAvatarURL(), avatar);
        ImageView iv_select = (ImageView) itemView.findViewById(R.id.iv_select);


        // A selection icon appears in remove mode for every row except an owner in row 0.
        if (isRemove
                &&(position > 0
                || position==0 && bindUserInfo.getAuthType() != 0)) {
            iv_select.setVisibility(View.VISIBLE);
            // Matching uses the string form of the account, so rows with the same account share
            // one selection state.
            if (remove_list.contains(String.valueOf(bindUserInfo.getKarAccount()))){
                iv_select.setImageResource(R.drawable.device_icon_select2);
            }else {
                iv_select.setImageResource(R.drawable.device_icon_select1);
            }

        } else {
            iv_select.setVisibility(View.GONE);
        }

        if (bindUserInfo.getNickName() != null) {
            name.setText(bindUserInfo.getNickName());
        }
        itemView.findViewById(R.id.rl_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the account in the removal set, only in remove mode and never on the owner
                // row; the count is pushed to the host activity, which must be a
                // BindUserManageActivity.
                if (!isRemove || position == 0 && bindUserInfo.getAuthType() == 0) {
                    return;
                }
                if (remove_list.contains(String.valueOf(bindUserInfo.getKarAccount()))){
                    remove_list.remove(String.valueOf(bindUserInfo.getKarAccount()));
                }else {
                    remove_list.add(String.valueOf(bindUserInfo.getKarAccount()));
                }
                // Redrawing is needed because the icon is set only in getView.
                notifyDataSetChanged();
                ((BindUserManageActivity)context).setRemoveTitle(remove_list.size());
            }
        });
        return itemView;
    }

    public static void setUserAvatar(String url, ImageView imageView) {
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(url, imageView, R.drawable.default_head);
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }

    /**
     * Returns the live list, so later toggles and clears are visible to whoever holds it.
     */
    public List<String> getRemove_list() {
        return remove_list;
    }

    /**
     * Empties the selection in place, or creates a new list if the field is null, without
     * redrawing.
     */
    public void clearRemove_list() {
        if (remove_list!=null){
            remove_list.clear();
        }else {
            remove_list = new ArrayList<>();
        }
    }
}
