/*
 * Shows a playlist of PlayingItemVO entries, marks favorites with an icon, and highlights the
 * single row at selectedIndex with a yellow title and a play icon. A row click calls
 * MusicActivity's play and a favorite click calls operateFav. Both casts run at click time, so the
 * context must be a MusicActivity. The highlight is moved through setSelectedIndex, which redraws
 * the list. The SectionIndexer methods return -1 and null.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.PlayerList;
import ai.bell.ubao.ui.MusicActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

public class MusicAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    /**
     * The field is public, so callers can reach the list directly. getCount and getView read it on
     * every call.
     */
    public List<PlayerList.PlayingItemVO> list = null;
    /**
     * -1 highlights no row, since positions start at 0.
     */
    private int selectedIndex = -1;
    public MusicAdapter(Context mContext, List<PlayerList.PlayingItemVO> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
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
        PlayerList.PlayingItemVO mContent = list.get(position);
        ViewHolder holder;
        // A new row creates and tags a holder; a reused row reads it back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.music_item, null);
            holder.tvTitle = (TextView) view.findViewById(R.id.title);
            holder.tv_bottom_line = (TextView) view.findViewById(R.id.tv_bottom_line);
            holder.imPlayIcon = (ImageView) view.findViewById(R.id.imPlayIcon);
            holder.iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
            holder.rl_context = (RelativeLayout) view.findViewById(R.id.rl_context);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The bottom line is always made visible.
        holder.tv_bottom_line.setVisibility(View.VISIBLE);
        holder.tvTitle.setText(mContent.getName());
        //判断是否收藏
        if(mContent.isFa()){
            holder.iv_fav.setImageResource(R.drawable.icon_music_fav_select);
        }else{
            holder.iv_fav.setImageResource(R.drawable.icon_music_fav);
        }

        // Both branches reset the title color, play icon visibility and selected state, because a
        // reused view keeps whatever the previous row set.
        if(position==selectedIndex){
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            holder.imPlayIcon.setVisibility(View.VISIBLE);
            holder.imPlayIcon.setImageResource(R.drawable.icon_play);
            holder.tvTitle.setSelected(true);
        }else{
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_black));
            holder.imPlayIcon.setVisibility(View.GONE);
            holder.tvTitle.setSelected(false);
        }

        // New listeners on every bind capture the current entry and position, so a reused view
        // acts on the row it now shows.
        holder.iv_fav.setOnClickListener(new ViewClick(mContent,position));
        holder.rl_context.setOnClickListener(new ViewClick(mContent,position));

        return view;
    }

    /**
     * notifyDataSetChanged makes the visible rows run getView again. For example, moving from 2 to
     * 5 turns row 5 yellow with the play icon, and row 2 goes back to black.
     */
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        //标题
        TextView tvTitle;
        TextView tv_bottom_line;
        //收藏
        ImageView iv_fav;
        //选中
        ImageView imPlayIcon;
        //每个item
        RelativeLayout rl_context;
    }
    /**
     * 点击音乐播放，或者收藏功能
     *
     */
    class ViewClick implements View.OnClickListener {
        private PlayerList.PlayingItemVO playItem;
        private int pos;

        public ViewClick(PlayerList.PlayingItemVO playItem,int position) {
            this.playItem = playItem;
            this.pos=position;
        }

        @Override
        public void onClick(View view) {
            // The same class is attached to both the row and the favorite icon, so the clicked
            // view's id chooses between playing and toggling the favorite.
            switch (view.getId()) {
                case R.id.rl_context://音乐播放
                    ((MusicActivity) mContext).play(playItem,pos);
                    break;
                case R.id.iv_fav://操作收藏
                    ((MusicActivity) mContext).operateFav(playItem);
                    break;
            }
        }
    }

    /**
     * With -1 and null returned, the list has no usable sections.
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
