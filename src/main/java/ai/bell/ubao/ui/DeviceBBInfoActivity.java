/*
 * Shows a device's conversation records, identified by the udid and dAppkey extras, in pages of
 * stepSize; each request asks for records before startTime. onCreate requests the first page and
 * each pull-up requests the next. Each reply is appended, moves startTime to the last record's
 * time, and turns pull-up off when the server flags the last page. The empty view and the list
 * swap visibility depending on whether any record is loaded, and a button opens the usage report
 * list.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.InteractAdapter;
import ai.bell.ubao.model.UdidMoment;
import ai.bell.ubao.model.UdidMomentBean;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 宝宝动态：设备的对话记录（新的在前，上拉加载更早的），以及使用报告的入口
 */
public class DeviceBBInfoActivity extends BaseActivity {

    private final String GET_UDID_MOMENT = "get_udid_moment";

    private int stepSize = 20;// 每次查询个数
    private String startTime = "";// 从这个时间往前查，空为从现在起
    private String udid;
    private String dAppkey;

    private XRefreshView refreshView;
    private RelativeLayout rl_nothing;
    private InteractAdapter interactAdapter;
    private List<UdidMoment> moment_list = new ArrayList<UdidMoment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_device_bb_info, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        setTitle(getString(R.string.device_bb_info_title));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_use_analysis).setOnClickListener(this);
        udid = getIntent().getStringExtra("udid");
        dAppkey = getIntent().getStringExtra("dAppkey");

        rl_nothing = (RelativeLayout) findViewById(R.id.rl_nothing);
        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Only load-more is offered, with no pull-down refresh, so the list only ever grows by
        // appending.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                getUdidMoment();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_interact);
        interactAdapter = new InteractAdapter(this, moment_list);
        listView.setAdapter(interactAdapter);
        getUdidMoment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            case R.id.rl_use_analysis:
                startActivity(new Intent(DeviceBBInfoActivity.this, UseAnalysisMsgActivity.class));
                rightToLeft();
                break;
        }
    }

    private void getUdidMoment() {
        // Sends the current startTime, which only changes when a reply arrives; a second call made
        // before then would ask for the same page again.
        HttpUtils.getUdidMoment(udid, dAppkey, startTime, stepSize, this, GET_UDID_MOMENT, okCallBack);
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
            // The load-more indicator is stopped here; onError itself does nothing.
            refreshView.stopLoadMore();
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(GET_UDID_MOMENT)) {
                UdidMomentBean udidMomentBean = JsonParseUtil.json2Object(response.toString(), UdidMomentBean.class);
                // A null bean means the body could not be parsed; a server error or a missing
                // result shows the server message instead. In both cases startTime and the list
                // stay as they were, so the next pull-up asks for the same page again.
                if (udidMomentBean == null) {
                    Toaster.showShortToast(DeviceBBInfoActivity.this, getString(R.string.request_error));
                } else if (udidMomentBean.getErrorCode() != 0 || udidMomentBean.getResult() == null) {
                    Toaster.showShortToast(DeviceBBInfoActivity.this, udidMomentBean.getMessage());
                } else {
                    // 更早的记录接在后面，下一次从最后一条的时间往前查
                    if (udidMomentBean.getResult().getList() != null) {
                        moment_list.addAll(udidMomentBean.getResult().getList());
                    }
                    if (moment_list.size() > 0) {
                        // If the last loaded record has time 5000, startTime becomes "5000" and
                        // the next request asks for records before that. An empty page leaves
                        // startTime unchanged, since it is taken from the whole list.
                        startTime = String.valueOf(moment_list.get(moment_list.size() - 1).getTime());
                    }
                    interactAdapter.notifyDataSetChanged();
                    // Pull-up stays on until the server reports the last page, so a failed or
                    // unparsed reply never turns it off.
                    refreshView.setPullLoadEnable(!udidMomentBean.getResult().isLastPage());
                    // With zero records the placeholder is shown and the refresh view is hidden.
                    rl_nothing.setVisibility(moment_list.size() == 0 ? View.VISIBLE : View.GONE);
                    refreshView.setVisibility(moment_list.size() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The moment request is cancelled by its tag when the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(GET_UDID_MOMENT);
    }
}
