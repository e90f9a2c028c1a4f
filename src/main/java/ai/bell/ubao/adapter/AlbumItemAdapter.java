/*
 * Fills a section's grid with album tag cells, each sized to the width and height its parent
 * adapter computed, labeled with the display name when one is set and the name otherwise. A tap
 * opens the sort list for depth 2 or the content list for depth 1. Any other depth starts remote
 * playback. Playback first checks for a stored device udid, then calls HttpUtils.playNew with
 * GET_CP as the tag. The shared okCallBack shows a progress dialog, opens MusicActivity on error
 * code 0, or shows a toast for failures. The url field carries the tapped tag's URI from the click
 * to the response handler.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.CSCResponseCommonBean;
import ai.bell.ubao.model.PlayListEnum;
import ai.bell.ubao.model.SectionModel;
import ai.bell.ubao.ui.MusicActivity;
import ai.bell.ubao.ui.StoryContentListActivity;
import ai.bell.ubao.ui.StorySortListActivity;
import ai.bell.ubao.util.DialogUtils;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.roundedimageview.RoundedImageView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AlbumItemAdapter extends BaseAdapter {

    /**
     * Request tag passed to playNew. Every callback method compares against it, so the handler
     * reacts only to this request.
     */
    private final String GET_CP = "get_cp";

    /**
     * 全局Context对象
     */
    private Context mActivity;

    public List<SectionModel.Tag> tagContents;
    private int item_width;
    private int item_height;
    /**
     * Written on each playback tap and read later in onResponse. A second tap before the response
     * arrives replaces the URI that MusicActivity receives.
     */
    private String url;

    public AlbumItemAdapter(Context mActivity, List<SectionModel.Tag> tagContents, int item_width, int item_height) {
        this.mActivity = mActivity;
        this.tagContents = tagContents;
        this.item_width = item_width;
        this.item_height = item_height;
    }


    @Override
    public int getCount() {
        return tagContents.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_story_album_item, null);
            viewHolder.rl_info = (RelativeLayout) convertView.findViewById(R.id.rl_info);
            viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
            // Cell size is fixed only at inflation. This is enough because every cell in one
            // adapter shares the same width and height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item_width, item_height);
            viewHolder.avatar.setLayoutParams(params);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SectionModel.Tag tagContent = tagContents.get(position);
        // A fresh listener is attached on every bind, so recycled cells always act on the tag
        // currently shown.
        viewHolder.rl_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagContent.getDepth()==2){
                    Intent intent = new Intent(mActivity, StorySortListActivity.class);
                    intent.putExtra("album", tagContent.getName());
                    mActivity.startActivity(intent);
                    ((Activity) mActivity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else if (tagContent.getDepth()==1){
                    Intent intent = new Intent(mActivity, StoryContentListActivity.class);
                    // Display name is passed only when it is non-null and non-empty, mirroring how
                    // the label is chosen below.
                    if (tagContent.getDisplayName()!=null&&!tagContent.getDisplayName().equals("")){
                        intent.putExtra("displayName", tagContent.getDisplayName());
                    }
                    intent.putExtra("album", tagContent.getName());
                    // Same URI choice as the label image path: square URI when present, otherwise
                    // the plain URI.
                    intent.putExtra("url", TextUtils.isEmpty(tagContent.getSquareUri()) ? tagContent.getUri() : tagContent.getSquareUri());
                    intent.putExtra("albumId", String.valueOf(tagContent.getAlbumId()));
                    mActivity.startActivity(intent);
                    ((Activity) mActivity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else {
                    // The URI is stored before play because the response handler runs later and
                    // needs it for the player screen.
                    url = tagContent.getUri();
                    play(tagContent.getAlbumId());
                }
            }
        });

        if (tagContent != null) {
            viewHolder.name.setText(tagContent.getName());
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(tagContent.getUri(), viewHolder.avatar, R.drawable.banner_im);

            if (tagContent.getDisplayName()!=null&&!tagContent.getDisplayName().equals("")){
                viewHolder.name.setText(tagContent.getDisplayName());
            }else {
                viewHolder.name.setText(tagContent.getName());
            }
        }

        return convertView;
    }


    private static class ViewHolder {
        RoundedImageView avatar;
        TextView name;
        RelativeLayout rl_info;
    }

    private void play(long fID) {
        String udid = SharedPreferencesHelper.getUdId(mActivity);
        // Without a bound device id, the method only shows a toast and sends no request.
        if (udid == null || udid.equals("")) {
            Toaster.showShortToast(mActivity, "请先绑定设备");
            return;
        }
        // Sends the album id with the SEARCH play-list type as a string. The result arrives in
        // okCallBack tagged with GET_CP.
        HttpUtils.playNew(fID,"",String.valueOf(PlayListEnum.SEARCH.getType()),mActivity,GET_CP,okCallBack);
    }

    /**
     * Created with the adapter and shared by all play requests. onBefore and onAfter bracket each
     * request with the progress dialog.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onResponse(Object result, Object tag) {
            if (tag.equals(GET_CP)) {
                // Parses the raw result into the common response bean. A null parse result falls
                // through to the generic request-error toast.
                CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(result.toString(), CSCResponseCommonBean.class);
                if (responseCommonBean != null) {
                    // Code 0 opens the player with the SEARCH type and the stored avatar URI.
                    // Codes 3008 and 4001 show the device-offline text, and any other code shows
                    // the server's message.
                    if (responseCommonBean.getErrorCode() == 0) {
                        Intent intent = new Intent(mActivity, MusicActivity.class);
                        intent.putExtra("plType", PlayListEnum.SEARCH.getType());
                        intent.putExtra("music_avatar", url);
                        mActivity.startActivity(intent);
                        ((Activity) mActivity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (responseCommonBean.getErrorCode() == 3008||responseCommonBean.getErrorCode() == 4001) {
                        Toaster.showShortToast(mActivity, mActivity.getString(R.string.device_off_line));
                    }else {
                        Toaster.showShortToast(mActivity,responseCommonBean.getMessage());
                    }
                }else {
                    Toaster.showShortToast(mActivity,mActivity.getString(R.string.request_error));
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Network failures get the generic error toast whatever the tag.
            Toaster.showShortToast(mActivity, mActivity.getString(R.string.request_error));
        }

        @Override
        public void onBefore(Request request, Object tag) {
            if (tag.equals(GET_CP)) {
                DialogUtils.showDialog(mActivity, "点播中...");
            }
        }

        @Override
        public void onAfter(Object tag) {
            if (tag.equals(GET_CP)) {
                DialogUtils.dismissDialog();
            }
        }
    };
}
