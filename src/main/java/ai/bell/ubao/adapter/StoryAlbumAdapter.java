/*
 * Lists album tags by display name and colors one row as selected; setSelectedIndex moves the
 * highlight and redraws the list.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.dao.TagContentDB;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 专辑合集左侧的专辑列表，选中的一行高亮
 */
public class StoryAlbumAdapter extends BaseAdapter {
    private Context mContext;
    public List<TagContentDB> list;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made; an index outside
     * the list highlights nothing.
     */
    private int selectedIndex = 0;

    public StoryAlbumAdapter(Context context, List<TagContentDB> list) {
        this.mContext = context;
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.story_album_item, parent, false);
        }
        TagContentDB tagContent = list.get(position);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        // A tag with a null or empty display name falls back to its name.
        if (TextUtils.isEmpty(tagContent.getDisplayName())) {
            tvName.setText(tagContent.getName());
        } else {
            tvName.setText(tagContent.getDisplayName());
        }
        // Both branches set text and background colors because recycled rows keep the colors of
        // whatever row they showed before; setting only the selected style would leave stale
        // highlights.
        if (position == selectedIndex) {
            tvName.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            view.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            tvName.setTextColor(mContext.getResources().getColor(R.color.color_black));
            view.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_common));
        }
        return view;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Redraws the visible rows so the old highlight is cleared and the new one applied.
        notifyDataSetChanged();
    }
}
