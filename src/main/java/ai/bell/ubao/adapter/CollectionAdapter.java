/*
 * Shows the user's favorites as rows with a title, an optional play highlight and a more button,
 * and removes a favorite through a network call. Tapping the more button opens a bottom popup. The
 * popup's ViewClick stores the row in the shared position field and calls operateFav, which sends
 * a delete request tagged DELETE_FAVORITE. On a zero error code, okCallBack drops that row, clears
 * or shifts selectedIndex, redraws, and tells the fragment when the list is empty. Section lookup
 * is stubbed.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.FavoriteContent;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.model.SelectStoryData;
import ai.bell.ubao.ui.CollectionFragment;
import ai.bell.ubao.util.DialogUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.PopupWindowCollectionFromBottom;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.model.MusicCommonInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class CollectionAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Backing rows. The constructor keeps the caller's list reference, so the removal after a
     * successful delete also shortens the caller's list; updateListView swaps in a new reference.
     */
    public List<FavoriteContent> list = null;
    private Context mContext;
    /**
     * Position drawn with the play highlight; -1 means no row is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * Most recently opened popup, dismissed in okCallBack.onAfter once its request finishes.
     */
    private PopupWindowCollectionFromBottom popupView;
    /**
     * Row targeted by the pending delete; ViewClick sets it just before operateFav, and onResponse
     * reads it back. Only one pending row is held at a time.
     */
    private int position;

    /**
     * Tag passed with the delete request and matched in onResponse to choose the delete handling.
     */
    private final String DELETE_FAVORITE = "delete_favorite";
    private CollectionFragment collectionFragment;

    public CollectionAdapter(Context mContext, List<FavoriteContent> list,CollectionFragment collectionFragment) {

        this.mContext = mContext;
        this.list = list;
        this.collectionFragment = collectionFragment;
    }

    /**
     * Replaces the rows and redraws; selectedIndex is left as it was, so callers use
     * setSelectedIndex if positions changed.
     */
    public void updateListView(List<FavoriteContent> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is the position itself, so ids shift when rows are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row, reusing the recycled view and its ViewHolder tag when one is passed in.
     */
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        FavoriteContent mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_collection_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvLin = (TextView) view.findViewById(R.id.tvLin);
            viewHolder.tv_bottom_line = (TextView) view.findViewById(R.id.tv_bottom_line);
            viewHolder.imPlayIcon = (ImageView) view.findViewById(R.id.imPlayIcon);
            viewHolder.iv_more = (ImageView) view.findViewById(R.id.iv_more);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Each visibility and color is set on every bind because a recycled row may still show the
        // state of the row it last held.
        viewHolder.tvLetter.setVisibility(View.GONE);
        viewHolder.tvLin.setVisibility(View.GONE);
        viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);
        viewHolder.iv_more.setVisibility(View.VISIBLE);
        viewHolder.tvTitle.setText(this.list.get(position).getName());
        // A new listener is made on each bind and captures this row's position and item, so the
        // popup acts on the row currently shown.
        viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView = new PopupWindowCollectionFromBottom(mContext, new ViewClick(position),mContent);
                popupView.setFocusable(false);
                popupView.showPopupView(v);
            }
        });
        // Example: after setSelectedIndex(2), only the row at position 2 gets yellow text, a
        // visible play icon and the selected state.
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
    /**
     * Stores the playing row and redraws every visible row so the previous highlight is cleared.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
    /**
     * One callback serves every request from this adapter; the tag tells requests apart.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            DialogUtils.showDialog(mContext, "");
        }

        // Runs after success and after error, closing both the loading dialog and the popup.
        @Override
        public void onAfter(Object tag) {
            DialogUtils.dismissDialog();
            if (popupView != null) {
                popupView.dismiss();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Toaster.showShortToast(mContext, mContext.getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Only the delete tag is handled; any other tag gets no action.
            if (tag.equals(DELETE_FAVORITE)) {
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {//取消成功
                    // The playing story is read back from stored JSON; if its fID matches the
                    // removed row the highlight is cleared, otherwise a highlight below the
                    // removed row moves up with its row.
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("karrobot_shared",
                            Context.MODE_PRIVATE);
                    String story_json = sharedPreferences.getString("select_program","");
                    SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json,SelectStoryData.class);
                    if (selectStoryData != null) {
                        // This check runs before the removal below, so position still points at
                        // the row being deleted.
                        if (list.get(position).getfID() == selectStoryData.getfID()) {
                            selectedIndex = -1;
                        }
                    }
                    if (list != null) {
                        list.remove(position);
                        if (position < selectedIndex) {
                            selectedIndex--;
                        }
                    }
                    // The redraw comes after both the removal and the index shift, so rows and
                    // highlight agree.
                    notifyDataSetChanged();
                    // An emptied list makes the fragment switch its view through
                    // updateView(false).
                    if (list != null && list.size() == 0) {
                        collectionFragment.updateView(false);
                    }
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(mContext, mContext.getString(R.string.request_error));
                }
            }
        }
    };



    /**
     * Popup click handler bound to one row; only the ll_collect view starts the delete.
     */
    class ViewClick implements View.OnClickListener{
        private int pos;
        public ViewClick(int pos){
            this.pos = pos;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_collect:
                    CollectionAdapter.this.position = pos;
                    operateFav(list.get(pos));

                    break;
            }
        }
    }
    /**
     * Builds the request from the row's fID and name plus the device id read from preferences,
     * with fixed type, rp and user-type values. The row leaves the list only after okCallBack
     * reports success.
     */
    private void operateFav(FavoriteContent favoriteContent) {
        String udid = SharedPreferencesHelper.getUdId(mContext);
        MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
        musicCommonInfo.setfID(favoriteContent.getfID());
        musicCommonInfo.setName(favoriteContent.getName());
        musicCommonInfo.setType("tb");
        musicCommonInfo.setUid(udid);
        musicCommonInfo.setRp("");
        musicCommonInfo.setUserType(1);
        //取消收藏
        HttpUtils.deleteFavorite(mContext, DELETE_FAVORITE, musicCommonInfo, okCallBack);

    }



    /**
     * No sections exist: every position maps to -1, and getSections returns null.
     */
    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        ImageView imPlayIcon;
        ImageView iv_more;
        TextView tvLin;
        TextView tv_bottom_line;

    }
}
