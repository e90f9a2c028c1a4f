/*
 * Binds a list of story or album entries to rows that show a title, a formatted play count, a
 * bottom line and a more button that opens a bottom popup for that entry. Rows come from one of
 * two sources: the AudioContent list when it is non-null, otherwise the TagContentDB list.
 * getCount, getItem, getItemFid and getView all make that same choice, so at least one of the two
 * lists must be non-null. The row at selectedIndex is highlighted, and setSelectedIndex moves the
 * highlight and redraws the list.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.dao.TagContentDB;
import ai.bell.ubao.model.AudioContent;
import ai.bell.ubao.view.PopupWindowMusicFromBottom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * @describe : 专辑内容列表
 **/
public class StoryContentListAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Takes priority over tagContentDB whenever it is non-null, even when empty; an empty list
     * gives a count of zero and does not fall back.
     */
    private List<AudioContent> list = null;
    /**
     * Fallback source, read only when list is null.
     */
    public List<TagContentDB> tagContentDB = null;
    private Context mContext;
    /**
     * Position of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public StoryContentListAdapter(Context mContext, List<AudioContent> list, List<TagContentDB> tagContentDB) {
        this.mContext = mContext;
        this.list = list;
        this.tagContentDB = tagContentDB;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : tagContentDB.size();
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : tagContentDB.get(position);
    }

    /**
     * Returns the entry's id: the fid from the AudioContent list, or the album id from a tag
     * entry, which is the same value the tag branch of getView copies into fid.
     */
    public long getItemFid(int position) {
        return list != null ? list.get(position).getFid() : tagContentDB.get(position).getAlbumId();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever the data is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final ViewHolder viewHolder;
        // Child views are looked up only when a new row is inflated; recycled rows reuse the
        // holder stored in the tag, so every field set below must be reset on each bind.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_story_content_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvLin = (TextView) view.findViewById(R.id.tvLin);
            viewHolder.tv_bottom_line = (TextView) view.findViewById(R.id.tv_bottom_line);
            viewHolder.imPlayIcon = (ImageView) view.findViewById(R.id.imPlayIcon);
            viewHolder.iv_more = (ImageView) view.findViewById(R.id.iv_more);
            viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (list != null){
            final AudioContent mContent = list.get(position);
            // The count from getC is shortened by getPlayCount, e.g. 1234 is shown as 1.2k.
            viewHolder.tv_num.setText(getPlayCount(mContent.getC()));

            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.tvLin.setVisibility(View.GONE);

            viewHolder.iv_more.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so the popup gets the entry at the current
            // position, not the one a recycled row last showed.
            viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupWindowMusicFromBottom popupView = new PopupWindowMusicFromBottom(mContext, this, mContent);
                    popupView.setFocusable(false);
                    popupView.showPopupView(view);
                }
            });

            if (position == list.size() - 1) {
                viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);
            }
            viewHolder.tvTitle.setText(mContent.getN());
        }else {
            TagContentDB tagContent = tagContentDB.get(position);
            // Builds a throwaway AudioContent from the tag entry (counter as count, name as title,
            // album id as fid, empty artist, ds 0) so the formatting and popup code work on one
            // type.
            final AudioContent mContent = new AudioContent();
            mContent.setC(tagContent.getCounter());
            mContent.setN(tagContent.getName());
            mContent.setFid(tagContent.getAlbumId());
            mContent.setArtist("");
            mContent.setDs(0);

            viewHolder.tv_num.setText(getPlayCount(mContent.getC()));
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.tvLin.setVisibility(View.GONE);

            viewHolder.iv_more.setVisibility(View.VISIBLE);
            viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupWindowMusicFromBottom popupView = new PopupWindowMusicFromBottom(mContext, this, mContent);
                    popupView.setFocusable(false);
                    popupView.showPopupView(view);
                }
            });

            if (position == tagContentDB.size() - 1) {
                viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);
            }
            viewHolder.tvTitle.setText(mContent.getN());
        }

        // Both branches set color, icon visibility and selected state, because a recycled row may
        // have been the highlighted one.
        if (position == selectedIndex) {
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            viewHolder.imPlayIcon.setVisibility(View.VISIBLE);
            viewHolder.imPlayIcon.setImageResource(R.drawable.icon_play);
            viewHolder.tvTitle.setSelected(true);
        } else {
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_black));
            viewHolder.imPlayIcon.setVisibility(View.GONE);
            viewHolder.tvTitle.setSelected(false);
        }

        return view;
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView tvLin;
        TextView tv_bottom_line;
        ImageView imPlayIcon;
        ImageView iv_more;
        TextView tv_num;
    }

    /**
     * Shortens a count to one truncated decimal: up to 999 as is; 1000 to 9999 in thousands, e.g.
     * 1234 gives 1 and 234/100 = 2, so 1.2k; up to 9999999 in units of ten thousand, e.g. 12345
     * gives 1.2w; anything larger gives 1000w+.
     */
    private String getPlayCount(int count) {
        if (count <= 999) {
            return String.valueOf(count);
        } else if (999 < count && count <= 9999) {
            return String.valueOf(count / 1000) + "." + String.valueOf(count % 1000 / 100) + "k";
        } else if (9999 < count && count <= 9999999) {
            return String.valueOf(count / 10000) + "." + String.valueOf(count % 10000 / 1000) + "w";
        } else if (9999999 < count) {
            return "1000w+";
        } else {
            return "0";
        }
    }

    /**
     * notifyDataSetChanged rebinds the visible rows so the old highlight is cleared and the new
     * one drawn.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * No section index is offered: section lookups return -1 and getSections returns null.
     */
    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }

    @Override
    public int getPositionForSection(int section) {
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
