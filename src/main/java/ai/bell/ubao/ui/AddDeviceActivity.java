/*
 * After network setup, polls the server for a device that has just come online for this account
 * and binds the first one it finds. onCreate sends the first query, and each empty or failed query
 * schedules another through the handler until the count runs out; a found device triggers the bind
 * request. Both requests share one callback that branches on the request tag. Success returns
 * result 1001 with the device udid. Failure shows a tip and sets result 1002 without closing the
 * screen.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.BindBean;
import ai.bell.ubao.model.MyDeviceBean;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 添加设备：配网成功后，找到刚为本账号联网的设备并绑定
 */
public class AddDeviceActivity extends BaseActivity {

    /**
     * Request tags: they route replies inside okCallBack and let onDestroy cancel requests by tag.
     */
    private static final String QUERYNEWDEVICE = "query_new_device";
    private static final String BINDDEVICE = "bind_device";

    /**
     * 设备收到声波后要过一会儿才能联网：每 3 秒查一次，最多查 20 次
     */
    static final long QUERY_INTERVAL = 3000;
    static final int QUERY_TIMES = 20;

    private TextView tv_tip;
    /**
     * Counts the queries sent, the first one from onCreate included; it is incremented before each
     * send.
     */
    private int queryCount = 0;
    private Handler handler = new Handler();

    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            queryNewDevice();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_add_device, null);
        RelativeLayout layoutBody = findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        setTitle(getString(R.string.add_device));
        findViewById(R.id.btn_back).setOnClickListener(this);
        tv_tip = findViewById(R.id.tv_tip);
        tv_tip.setText(R.string.add_device_searching);
        queryNewDevice();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
            leftToRight();
        }
    }

    private void queryNewDevice() {
        queryCount++;
        HttpUtils.queryNewDevice(this, QUERYNEWDEVICE, okCallBack);
    }

    private void queryAgain() {
        // Twenty queries are sent in all. After the 20th, queryCount is 20 and this check fails,
        // so the waits add up to 19 × 3 s = 57 s, plus the request times.
        if (queryCount < QUERY_TIMES) {
            handler.postDelayed(queryRunnable, QUERY_INTERVAL);
        } else {
            addFailed();
        }
    }

    /**
     * 1002 告诉上一步：配网完成但没有添加上设备
     */
    private void addFailed() {
        tv_tip.setText(R.string.add_device_fail);
        // The activity stays open and shows the failure tip; the 1002 result only reaches the
        // caller once the user leaves the screen.
        setResult(1002, new Intent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending retry keeps a query from being sent from a destroyed screen; both
        // tags are then cancelled.
        handler.removeCallbacks(queryRunnable);
        OkHttpUtils.getInstance().cancelTag(QUERYNEWDEVICE);
        OkHttpUtils.getInstance().cancelTag(BINDDEVICE);
    }

    @Override
    protected void receivedMsg(String message) {

    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            if (tag.toString().equals(QUERYNEWDEVICE)) {
                queryAgain();
            } else if (tag.toString().equals(BINDDEVICE)) {
                Toaster.showShortToast(AddDeviceActivity.this, R.string.network_anomalies);
                addFailed();
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(QUERYNEWDEVICE)) {
                MyDeviceBean bean = JsonParseUtil.json2Object(response.toString(), MyDeviceBean.class);
                // Only the first device in the returned set is bound; an unparsable or empty reply
                // counts as "not found" and leads to another query.
                if (bean != null && bean.getSet() != null && bean.getSet().size() > 0) {
                    tv_tip.setText(R.string.add_device_binding);
                    HttpUtils.bindDevice(bean.getSet().get(0).getUdid(), AddDeviceActivity.this, BINDDEVICE, okCallBack);
                } else {
                    queryAgain();
                }
            } else if (tag.toString().equals(BINDDEVICE)) {
                BindBean bean = JsonParseUtil.json2Object(response.toString(), BindBean.class);
                if (bean != null && bean.getErr() == 0) {
                    Toaster.showShortToast(AddDeviceActivity.this, R.string.add_device_success);
                    Intent intent = new Intent();
                    // edit_udid is the extra that AddNewDeviceActivity and
                    // ConnectNetworkThirdStepActivity pass back up the chain with result 1001.
                    intent.putExtra("edit_udid", bean.getUdid());
                    setResult(1001, intent);
                    finish();
                    leftToRight();
                } else {
                    addFailed();
                }
            }
        }
    };
}
