/*
 * Renders each story section as a titled block holding a grid of its album tags, with an optional
 * header bar above it. getView reuses row views through ViewHolder, shows or hides the header, and
 * sizes the grid cells from device_width and the section's column count. It sorts the section's
 * tag list in place and hands it to a new AlbumItemAdapter for the inner grid. Tapping the title
 * row opens one of three story screens, chosen from the first tag's depth, with a slide-in
 * animation.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.SectionModel;
import ai.bell.ubao.ui.StoryAlbumCollectionActivity;
import ai.bell.ubao.ui.StoryContentListActivity;
import ai.bell.ubao.ui.StorySortListActivity;
import ai.bell.ubao.util.ComparatorTag;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.MobileUtils;
import ai.bell.ubao.view.ExpandGridView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    /**
     * 全局Context对象
     */
    private Context mActivity;

    /**
     * Kept by reference and never copied, so getCount and getView always see the caller's current
     * list and its size.
     */
    public List<SectionModel> sectionModel;
    /**
     * Total pixel width shared out among the grid columns when each item's size is computed.
     */
    private int device_width;

    public AlbumAdapter(Context mActivity, List<SectionModel> sectionModel, int device_width) {
        this.mActivity = mActivity;
        this.sectionModel = sectionModel;
        this.device_width = device_width;
    }


    @Override
    public int getCount() {
        return sectionModel.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the SectionModel, so callers get an Integer
        // index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and look up child views only for a new row; recycled rows reuse the holder
        // stored as the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView =  LayoutInflater.from(mActivity).inflate(R.layout.fragment_story_album,null);
            viewHolder.rl_album_title = (RelativeLayout) convertView.findViewById(R.id.rl_album_title);
            viewHolder.iv_title = (ImageView) convertView.findViewById(R.id.iv_title);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.gv_album = (ExpandGridView) convertView.findViewById(R.id.gv_album);
            viewHolder.view_head = convertView.findViewById(R.id.view_head);
            viewHolder.rl_head = (RelativeLayout) convertView.findViewById(R.id.rl_head);
            viewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SectionModel sectionModelItem = sectionModel.get(position);

        // Both header views are set on every bind, because a recycled row may still show a header
        // from an earlier section.
        if (TextUtils.isEmpty(sectionModelItem.getHeaderText())) {
            viewHolder.view_head.setVisibility(View.GONE);
            viewHolder.rl_head.setVisibility(View.GONE);
        }else {
            viewHolder.view_head.setVisibility(View.VISIBLE);
            viewHolder.rl_head.setVisibility(View.VISIBLE);
            viewHolder.tv_head.setText(sectionModelItem.getHeaderText());
        }

        // Routes by the depth of the first tag. Depth 2 opens the collection screen, depth 1 the
        // sort list, and any other depth the content list, which also gets the first tag's square
        // or plain URI and its album id. A null or empty list falls back to the sort list. The
        // cast means the Context must be an Activity.
        viewHolder.rl_album_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sectionModelItem.getList() != null && sectionModelItem.getList().size() > 0){
                    if (sectionModelItem.getList().get(0).getDepth()==2){
                        Intent intent = new Intent(mActivity, StoryAlbumCollectionActivity.class);
                        intent.putExtra("album", sectionModelItem.getName());
                        intent.putExtra("type", sectionModelItem.getType());
                        mActivity.startActivity(intent);
                        ((Activity)mActivity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }else if (sectionModelItem.getList().get(0).getDepth()==1){
                        Intent intent = new Intent(mActivity, StorySortListActivity.class);
                        intent.putExtra("album", sectionModelItem.getName());
                        intent.putExtra("type", sectionModelItem.getType());
                        mActivity.startActivity(intent);
                        ((Activity)mActivity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }else {
                        Intent intent = new Intent(mActivity, StoryContentListActivity.class);
                        intent.putExtra("album", sectionModelItem.getName());
                        // Prefers the square URI and uses the plain URI only when the square one
                        // is empty.
                        intent.putExtra("url", TextUtils.isEmpty(sectionModelItem.getList().get(0).getSquareUri()) ? sectionModelItem.getList().get(0).getUri() : sectionModelItem.getList().get(0).getSquareUri());
                        intent.putExtra("albumId", String.valueOf(sectionModelItem.getList().get(0).getAlbumId()));
                        intent.putExtra("album_type", sectionModelItem.getType());
                        mActivity.startActivity(intent);
                        ((Activity)mActivity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }else {
                    Intent intent = new Intent(mActivity, StorySortListActivity.class);
                    intent.putExtra("album", sectionModelItem.getName());
                    intent.putExtra("type", sectionModelItem.getType());
                    mActivity.startActivity(intent);
                    ((Activity)mActivity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        if (sectionModelItem != null) {
            viewHolder.tv_title.setText(sectionModelItem.getName());
            ImageLoaderUtils.getInstance().getImgFromNetByUrl("", viewHolder.iv_title, R.drawable.banner_im);
            viewHolder.gv_album.setNumColumns(sectionModelItem.getColumns());
            // Subtracts the dip2px margin for 30 plus 10 per column from the width, then divides
            // by the column count with integer truncation. With device_width 1080, 3 columns and a
            // 180 px margin, each item is (1080-180)/3 = 300 px wide.
            int item_width = (device_width - MobileUtils.dip2px(mActivity,30+sectionModelItem.getColumns()*10))/sectionModelItem.getColumns();
            int item_height = item_width;
            // Two-column grids use a 156:74 aspect ratio, and all other counts stay square. With a
            // 930 px remainder, width is 465 and height is 465*74/156 = 220.
            if (sectionModelItem.getColumns()==2) {
                item_height = (item_width)*74 / 156;
            }
            ComparatorTag comparator = new ComparatorTag();
            // Sorting reorders the model list itself on every bind, so the inner grid and the
            // title click's get(0) both see the ComparatorTag order.
            Collections.sort(sectionModel.get(position).getList(), comparator);
            AlbumItemAdapter adapter = new AlbumItemAdapter(mActivity, sectionModel.get(position).getList(),item_width, item_height);
            viewHolder.gv_album.setAdapter(adapter);
        }

        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout rl_album_title;
        ImageView iv_title,iv_head;
        TextView tv_title,tv_head;
        ExpandGridView gv_album;
        View view_head;
        RelativeLayout rl_head;
    }
}
