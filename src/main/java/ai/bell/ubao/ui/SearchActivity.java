/*
 * Searches albums and audio by keyword and keeps a short history of past keywords. A search, from
 * the search button or a history chip, saves the word, cancels pending searches and sends two
 * requests, one for albums and one for audio, both answered through okCallBack. Each response
 * replaces its own list, sets a new adapter and calls showResult to toggle the section titles and
 * the empty-result text. Tapping an album opens StoryContentListActivity. Tapping an audio item
 * calls play and asks the server to play it, opening MusicActivity when the reply's error code is
 * 0.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.StoryContentListAdapter;
import ai.bell.ubao.dao.TagContentDB;
import ai.bell.ubao.model.AudioBean;
import ai.bell.ubao.model.AudioContent;
import ai.bell.ubao.model.CSCResponseCommonBean;
import ai.bell.ubao.model.PlayListEnum;
import ai.bell.ubao.model.TagBean;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.DialogUtils;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.ExpandListView;
import ai.bell.ubao.view.LineFeedLinearLayout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 搜索：输入关键字，列出名字含它的专辑和节目；点专辑进专辑页，点节目在设备上点播。搜过的词排在上方，点一下再搜
 */
public class SearchActivity extends BaseActivity {

    /**
     * Request tags that okCallBack uses to tell the three requests apart; the two search tags are
     * also used to cancel pending searches.
     */
    private final String SEARCH_ALBUM = "search_album";
    private final String SEARCH_AUDIO = "search_audio";
    private final String GET_CP = "get_cp";

    private EditText et_search;
    private LineFeedLinearLayout ll_words;
    private TextView tv_album_title, tv_audio_title, tv_nothing;
    private ExpandListView lv_album, lv_audio;
    /**
     * Results currently shown; the item click handlers index into them by list position, so they
     * must stay the lists the adapters were built from.
     */
    private List<TagContentDB> albumList = new ArrayList<>();
    private List<AudioContent> audioList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_search, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        setTitle(getString(R.string.search_title));

        et_search = (EditText) findViewById(R.id.et_search);
        ll_words = (LineFeedLinearLayout) findViewById(R.id.ll_words);
        tv_album_title = (TextView) findViewById(R.id.tv_album_title);
        tv_audio_title = (TextView) findViewById(R.id.tv_audio_title);
        tv_nothing = (TextView) findViewById(R.id.tv_nothing);
        lv_album = (ExpandListView) findViewById(R.id.lv_album);
        lv_audio = (ExpandListView) findViewById(R.id.lv_audio);
        findViewById(R.id.tv_search).setOnClickListener(this);
        lv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagContentDB album = albumList.get(position);
                Intent intent = new Intent(SearchActivity.this, StoryContentListActivity.class);
                // displayName is passed only when set, and the url extra prefers the square cover,
                // falling back to uri when the square one is empty.
                if (!TextUtils.isEmpty(album.getDisplayName())) {
                    intent.putExtra("displayName", album.getDisplayName());
                }
                intent.putExtra("album", album.getName());
                intent.putExtra("url", TextUtils.isEmpty(album.getSquareUri()) ? album.getUri() : album.getSquareUri());
                intent.putExtra("albumId", String.valueOf(album.getAlbumId()));
                startActivity(intent);
                rightToLeft();
            }
        });
        lv_audio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Playing needs a bound device: a missing or empty udid shows a toast asking to
                // bind first and stops here.
                String udid = SharedPreferencesHelper.getUdId(SearchActivity.this);
                if (udid == null || udid.equals("")) {
                    Toaster.showShortToast(SearchActivity.this, "请先绑定设备");
                    return;
                }
                // Nothing is played when judgeClikFast returns true.
                if (judgeClikFast()) {
                    return;
                }
                AudioContent audio = audioList.get(position);
                play(audio.getFid(), audio.getN());
                // The GET_CP tag makes okCallBack show the playing dialog while this request runs
                // and open MusicActivity with the SEARCH play-list type on success.
                HttpUtils.playNew(audio.getFid(), "", String.valueOf(PlayListEnum.SEARCH.getType()), SearchActivity.this, GET_CP, okCallBack);
            }
        });
        showWords();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            case R.id.tv_search:
                // The text is trimmed first, so input of only spaces counts as empty.
                search(et_search.getText().toString().trim());
                break;
        }
    }

    private void search(String keyword) {
        // An empty keyword shows the search hint, and nothing is saved or sent.
        if (TextUtils.isEmpty(keyword)) {
            Toaster.showShortToast(this, getString(R.string.search_hint));
            return;
        }
        // Writes the keyword back into the box, which matters when the search comes from a history
        // chip.
        et_search.setText(keyword);
        saveWord(keyword);
        // 上一次搜索还没回来的结果不再显示
        OkHttpUtils.getInstance().cancelTag(SEARCH_ALBUM);
        OkHttpUtils.getInstance().cancelTag(SEARCH_AUDIO);
        // Both requests go out together and may answer in either order; each response touches only
        // its own list.
        HttpUtils.search(this, keyword, "album", SEARCH_ALBUM, okCallBack);
        HttpUtils.search(this, keyword, "audio", SEARCH_AUDIO, okCallBack);
    }

    /**
     * 搜过的词（最近的在前，最多 10 个）
     */
    private List<String> words() {
        // History is one string of words joined by newlines; a missing or empty value gives an
        // empty list. Example: "cat\ndog" becomes [cat, dog].
        String saved = getSharedPreferences("karrobot_shared", MODE_PRIVATE).getString("search_words", "");
        List<String> words = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            words.addAll(Arrays.asList(saved.split("\n")));
        }
        return words;
    }

    private void saveWord(String keyword) {
        List<String> words = words();
        // Removing before inserting at 0 moves a repeated word to the front instead of storing it
        // twice: history [a, b, c] with keyword b gives [b, a, c].
        words.remove(keyword);
        words.add(0, keyword);
        // Trims from the end, so with 10 words already saved a new 11th word drops the oldest one.
        while (words.size() > 10) {
            words.remove(words.size() - 1);
        }
        SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
        // commit writes the preference synchronously; showWords then builds chips from the stored
        // value.
        preferences.edit().putString("search_words", TextUtils.join("\n", words)).commit();
        showWords();
    }

    private void showWords() {
        List<View> chips = new ArrayList<>();
        // One chip per stored word, newest first; a chip's click searches its word again, which
        // moves it back to the front.
        for (final String word : words()) {
            TextView chip = (TextView) LayoutInflater.from(this).inflate(R.layout.search_word_item, ll_words, false);
            chip.setText(word);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    search(word);
                }
            });
            chips.add(chip);
        }
        ll_words.addView(chips);
    }

    private void showResult() {
        // A section title shows only when its list has items, and the nothing text shows only when
        // both lists are empty.
        tv_album_title.setVisibility(albumList.size() > 0 ? View.VISIBLE : View.GONE);
        tv_audio_title.setVisibility(audioList.size() > 0 ? View.VISIBLE : View.GONE);
        tv_nothing.setVisibility(albumList.size() == 0 && audioList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            // The playing dialog is tied only to GET_CP; search requests show no dialog.
            if (tag.equals(GET_CP)) {
                DialogUtils.showDialog(SearchActivity.this, "点播中...");
            }
        }

        @Override
        public void onAfter(Object tag) {
            if (tag.equals(GET_CP)) {
                DialogUtils.dismissDialog();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Any failed request, search or play, gives the same request_error toast.
            Toaster.showShortToast(SearchActivity.this, getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.equals(SEARCH_ALBUM)) {
                TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                // The list is cleared before the reply is checked, so a null parse, a non-zero
                // error code or a missing list leaves this section empty rather than showing older
                // results.
                albumList.clear();
                if (tagBean != null && tagBean.getErrorCode() == 0 && tagBean.getList() != null) {
                    albumList.addAll(tagBean.getList());
                }
                lv_album.setAdapter(new StoryContentListAdapter(SearchActivity.this, null, albumList));
                showResult();
            } else if (tag.equals(SEARCH_AUDIO)) {
                AudioBean audioBean = JsonParseUtil.json2Object(response.toString(), AudioBean.class);
                audioList.clear();
                // The audio reply reports its status through getErr rather than getErrorCode.
                if (audioBean != null && audioBean.getErr() == 0 && audioBean.getList() != null) {
                    audioList.addAll(audioBean.getList());
                }
                StoryContentListAdapter adapter = new StoryContentListAdapter(SearchActivity.this, audioList, null);
                lv_audio.setAdapter(adapter);
                showResult();
            } else if (tag.equals(GET_CP)) {
                CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), CSCResponseCommonBean.class);
                // A reply that cannot be parsed gets the generic request_error toast.
                if (responseCommonBean == null) {
                    Toaster.showShortToast(SearchActivity.this, getString(R.string.request_error));
                } else if (responseCommonBean.getErrorCode() == 0) {
                    Intent intent = new Intent(SearchActivity.this, MusicActivity.class);
                    intent.putExtra("plType", PlayListEnum.SEARCH.getType());
                    startActivity(intent);
                    rightToLeft();
                } else if (responseCommonBean.getErrorCode() == 3008 || responseCommonBean.getErrorCode() == 4001) {
                    Toaster.showShortToast(SearchActivity.this, getString(R.string.device_off_line));
                } else {
                    Toaster.showShortToast(SearchActivity.this, responseCommonBean.getMessage());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels any album and audio searches still pending when the page is destroyed.
        OkHttpUtils.getInstance().cancelTag(SEARCH_ALBUM);
        OkHttpUtils.getInstance().cancelTag(SEARCH_AUDIO);
        super.onDestroy();
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
