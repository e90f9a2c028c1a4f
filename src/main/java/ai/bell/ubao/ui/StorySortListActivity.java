/*
 * Lists the albums under one category: album names the category and type the tag kind, defaulting
 * to the SUBCATEGORY name. Tags stored locally for that type and category are shown at once, then
 * a network request fetches fresh ones. On success each fetched tag is stamped with the type and
 * category, inserted into the database and shown in place of the local list. Both sources go
 * through showTags, which orders them by position before building StorySortAdapter, whose rows
 * open StoryContentListActivity for the tapped album.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.BaseViewHolderAdapter;
import ai.bell.ubao.dao.KARDBHelper;
import ai.bell.ubao.dao.TagContentDB;
import ai.bell.ubao.model.TagBean;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.RoundCornerImageView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.model.AlbumTagEnum;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 分类下的专辑列表：先显示本地保存的标签，再用服务器返回的刷新并保存
 */
public class StorySortListActivity extends BaseActivity {
    String TAG = "StorySortListActivity";
    private ListView lv_sort;
    /**
     * Category name from the intent; it is used as the title, as a filter for the local query and
     * as the parent name stored on fetched tags.
     */
    private String album; // 分类
    private String type; // Tag类别
    private final String GET_SUBCATEGORY = "get_subcategory";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_story_sort_list, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        album = getIntent().getStringExtra("album");
        type = getIntent().getStringExtra("type");
        // A missing or empty type falls back to the SUBCATEGORY tag kind, for both the local query
        // and the request.
        if (type == null || type.equals("")) {
            type = AlbumTagEnum.SUBCATEGORY.getName();
        }
        // Without a category name the title is the fixed album-collection text.
        setTitle(TextUtils.isEmpty(album) ? "专辑合集" : album);
        lv_sort = (ListView) findViewById(R.id.lv_sort);
        List<TagContentDB> localTags = KARDBHelper.newInstance(this).queryTagContentByCondition(type, album);
        // Local results are shown only when there are some; otherwise the list stays empty until
        // the server replies.
        if (localTags != null && localTags.size() > 0) {
            showTags(localTags);
        }
        HttpUtils.getTagList(this, type, album, GET_SUBCATEGORY, okCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tag-list request when the page is destroyed.
        OkHttpUtils.getInstance().cancelTag(GET_SUBCATEGORY);
    }

    @Override
    protected void receivedMsg(String msg) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
            leftToRight();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    private void showTags(List<TagContentDB> tagContentDBs) {
        // The list is sorted in place before it is handed to the adapter.
        lv_sort.setAdapter(new StorySortAdapter(this, sortContentList(tagContentDBs), R.layout.activity_story_sort_item));
    }

    /**
     * 按 position 从小到大排序
     */
    private List<TagContentDB> sortContentList(List<TagContentDB> storyBeans) {
        // Bubble sort over adjacent pairs, so items with equal position keep their order. Example
        // positions [3, 1, 2]: the first pass swaps to [1, 3, 2] and then to [1, 2, 3]; later
        // passes swap nothing.
        for (int i = 0; i < storyBeans.size(); i++) {
            for (int j = 0; j < storyBeans.size() - i - 1; j++) {
                if (storyBeans.get(j).getPosition() > storyBeans.get(j + 1).getPosition()) {
                    TagContentDB temp = storyBeans.get(j);
                    storyBeans.set(j, storyBeans.get(j + 1));
                    storyBeans.set(j + 1, temp);
                }
            }
        }
        // Returns the same list object it was given, now reordered.
        return storyBeans;
    }

    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Toaster.showShortToast(StorySortListActivity.this, getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(GET_SUBCATEGORY)) {
                TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                if (tagBean != null && tagBean.getErrorCode() == 0) {
                    // A success reply with no list changes nothing, so any local tags stay on
                    // screen.
                    if (tagBean.getList() != null) {
                        KARDBHelper karDBHelper = KARDBHelper.newInstance(StorySortListActivity.this);
                        for (TagContentDB tagContentDB : tagBean.getList()) {
                            // Each tag gets this page's type and category before insert, the same
                            // two values the local query was made with.
                            tagContentDB.setType(type);
                            tagContentDB.setParentName(album);
                            karDBHelper.insertTagContent(tagContentDB);
                        }
                        showTags(tagBean.getList());
                    }
                } else if (tagBean != null) {
                    Toaster.showShortToast(StorySortListActivity.this, tagBean.getMessage());
                } else {
                    Toaster.showShortToast(StorySortListActivity.this, getString(R.string.request_error));
                }
            }
        }
    };

    class StorySortAdapter extends BaseViewHolderAdapter<TagContentDB> {

        public StorySortAdapter(Context context, List data, int layoutRes) {
            super(context, data, layoutRes);
        }

        @Override
        protected void bindData(int pos, final TagContentDB itemData) {
            TextView tvName = (TextView) getViewFromHolder(R.id.tvName);
            // Shows displayName when set, otherwise the plain name.
            if (!TextUtils.isEmpty(itemData.getDisplayName())) {
                tvName.setText(itemData.getDisplayName());
            } else {
                tvName.setText(itemData.getName());
            }
            TextView tv_num = (TextView) getViewFromHolder(R.id.tv_num);
            // Count followed by the unit text, e.g. a counter of 12 gives "12首".
            tv_num.setText(itemData.getCounter() + "首");
            ImageView img_arrow1 = (ImageView) getViewFromHolder(R.id.img_arrow1);
            img_arrow1.setVisibility(View.VISIBLE);
            // Prefers the square image and falls back to uri; the same value is used for the
            // thumbnail and passed as the url extra.
            final String cover = TextUtils.isEmpty(itemData.getSquareUri()) ? itemData.getUri() : itemData.getSquareUri();
            RoundCornerImageView iv_avatar = (RoundCornerImageView) getViewFromHolder(R.id.iv_avatar);
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(cover, iv_avatar, R.drawable.im_music_cover);
            // The click is bound on the row's groups view and captures this row's item.
            getViewFromHolder(R.id.groups).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StorySortListActivity.this, StoryContentListActivity.class);
                    if (!TextUtils.isEmpty(itemData.getDisplayName())) {
                        intent.putExtra("displayName", itemData.getDisplayName());
                    }
                    intent.putExtra("album", itemData.getName());
                    intent.putExtra("url", cover);
                    intent.putExtra("albumId", String.valueOf(itemData.getAlbumId()));
                    startActivity(intent);
                    rightToLeft();
                }
            });
        }
    }
}
