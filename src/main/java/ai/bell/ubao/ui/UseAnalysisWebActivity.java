/*
 * Shows a usage-analysis web page in a WebView and hands it report data fetched from the server.
 * onCreate reads a date and a page address from the intent, sets up the WebView, then requests the
 * report for that date. The page is loaded only after the report arrives, and when it finishes
 * loading, the stored response text is passed to the page's getDataByAndroid function. Page
 * scripts call back through an object named "web", and the activity keeps its own list of visited
 * addresses for the page's back action.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.util.Toaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 使用分析
 */
public class UseAnalysisWebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout button_back;
    /**
     * Upload callback held between openFileChooser and onActivityResult; it is set to null after
     * one result is delivered, so each chooser request gets one answer.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Request tag used both to match the report in onResponse and to cancel that request in
     * onDestroy.
     */
    private final String GET_INTERACTIONS_REPORT = "get_interactions_report";
    /**
     * Addresses loaded in order; link clicks add an address only if it is not already listed, and
     * webViewCanGoBack pops from the end.
     */
    private List<String> loadHistoryUrls = new ArrayList<>();            //加载历史记录
    private String web_url = "";
    /**
     * Raw report text, kept from onResponse until onPageFinished passes it to the page.
     */
    private String response_str = "";
    /**
     * Report date from the intent; getInteractionsReport fills in today's date when it is null or
     * empty.
     */
    private String notificationDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rl_body is looked up right after super.onCreate, so that call must already have set a
        // content view that contains it; this screen's layout is then added to it, filling it
        // completely.
        View contentView = getLayoutInflater().inflate(R.layout.activity_useanalysis_web, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        notificationDate = getIntent().getStringExtra("notificationDate");
        web_url = getIntent().getStringExtra("web_url");
        // Falling back to an empty string keeps null out of the later loadUrl call and the history
        // list.
        if (web_url == null) {
            web_url = "";
        }
        // initView must run before the request, because the response and error callbacks use
        // webView and progressBar.
        initView();
        getInteractionsReport();
    }

    private void initView() {
        button_back = (LinearLayout) findViewById(R.id.btn_back);
        button_back.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);  //  启用DOM缓存
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // "web"; this needs JavaScript enabled, as set above.
        webView.addJavascriptInterface(this, "web");
        webView.setWebViewClient(new TopicWebViewClient());
        webView.setWebChromeClient(new TopicWebChromeClient());

        webView.setBackgroundColor(getResources().getColor(R.color.color_bg_common));
        // Clears the cache, including disk files, so the page is fetched again instead of being
        // served from an earlier visit.
        webView.clearCache(true);
        webView.clearView();
        // The bar starts at zero before any load; it is hidden in onPageFinished or on a request
        // error.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * A null title is ignored; otherwise the title text view is centered and the title is passed
     * to setTitle.
     */
    private void updateTitle(String title) {
        if (title != null) {
            TextView text = (TextView) findViewById(R.id.text_title);
            text.setGravity(Gravity.CENTER);
            setTitle(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1008 is the request code used by every openFileChooser overload.
        if (requestCode == 1008) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a missing data intent gives null, which tells the page that no
            // file was chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @JavascriptInterface
    public void webViewCanGoBack() {
        if (webView.canGoBack()) {
            if (loadHistoryUrls.size() > 1) {
                loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                webView.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
            } else {
                loadHistoryUrls.clear();
                finish();
            }
        } else {
            finish();
        }
    }

    @JavascriptInterface
    public String showTips() {
        return null;
    }

    @JavascriptInterface
    public String getUdid() {
        return "udid";
    }

    @JavascriptInterface
    public int getType() {
        return SharedPreferencesUtils.isTWLanguage(this) ? 1 : 0;
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    protected void onDestroy() {
        // A blank page is loaded and loading is stopped before teardown, so no page work
        // continues.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        try {
            // If the reflective lookup or call throws, the rest of the try block is skipped, so
            // the view is not detached or destroyed; the final catch also silently swallows any
            // other exception, such as a missing parent.
            Method method = webView.getClass().getMethod("onPause");//暂停网页中正在播放的视频
            method.invoke(webView, (Object[]) null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            ViewGroup vg = (ViewGroup) (webView.getParent());
            vg.removeView(webView);
            webView.destroy();//释放资源
            // With webView null, a response that arrives late skips loadUrl in onResponse.
            webView = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        // Cancels a report request that is still pending, matched by its tag.
        OkHttpUtils.getInstance().cancelTag(GET_INTERACTIONS_REPORT);
        super.onDestroy();
        System.gc();
    }


    /**
     * Stops the activity's WebView and clears its form data, animation, history, drawing cache and
     * memory, then destroys it; the view can't be used afterwards.
     */
    void destroyWebView(WebView wv) {
        webView.stopLoading();// 停止网络连接
        webView.clearFormData();// 清除表格数据
        webView.clearAnimation();
        webView.clearDisappearingChildren();
        webView.clearView();
        webView.clearHistory();// 清除历史
        webView.destroyDrawingCache();
        webView.freeMemory();// 释放内存
        webView.destroy();// 释放资源
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button closes the screen and then runs leftToRight.
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
        }
    }

    private class TopicWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                if (!loadHistoryUrls.contains(url)) {
                    loadHistoryUrls.add(url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the view is stopped and cleared but stays visible.
            view.stopLoading();
            view.clearView();
            webView.setVisibility(View.VISIBLE);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageFinished(WebView view, String url) {
            // A content height of zero counts as a failed page, so no data is passed in and only
            // an error is logged. Otherwise the response text becomes the call's argument as
            // written, so a response of {"a":1} becomes javascript:getDataByAndroid({"a":1}).
            if (0 != webView.getContentHeight()) {
                // 把接口返回的数据交给网页
                String call = "javascript:getDataByAndroid(" + response_str + ")";
                webView.loadUrl(call);
            } else {
                Log.e("error ", "网页加载失败");
            }
            // The bar is hidden whether or not the data was passed in.
            progressBar.setVisibility(View.GONE);
        }

    }


    private class TopicWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) { //设置页面标题
            super.onReceivedTitle(view, title);
            updateTitle(title);
        }

        /**
         * The result is confirmed at once, so the page's alert call returns without waiting for
         * the button; the dialog only informs. Returning true keeps the WebView from showing its
         * own alert.
         */
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(UseAnalysisWebActivity.this).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            }).create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            UseAnalysisWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1008);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            UseAnalysisWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 1008);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            UseAnalysisWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1008);
        }
    }

    //获取使用分析信息
    private void getInteractionsReport() {
        // With no date given, today's date is formatted in the yyyy-MM-dd pattern: a four-digit
        // year, then a two-digit month and day.
        if (TextUtils.isEmpty(notificationDate)) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            notificationDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        }
        // Sends the stored udid, the device appkey and the date, tagged with
        // GET_INTERACTIONS_REPORT so the response and a later cancel can be matched.
        HttpUtils.getInteractionsReportDetail(SharedPreferencesHelper.getUdId(UseAnalysisWebActivity.this), SharedPreferencesHelper.getDeviceAppkey(UseAnalysisWebActivity.this), notificationDate, UseAnalysisWebActivity.this, GET_INTERACTIONS_REPORT, okCallBack);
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
            // On failure the page is never loaded, because loading starts only in onResponse; the
            // bar is hidden and an error toast is shown.
            progressBar.setVisibility(View.GONE);
            Toaster.showShortToast(UseAnalysisWebActivity.this, getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Other tags and null responses are ignored. On a match the text is stored before
            // loading, so onPageFinished can pass it to the page, and web_url becomes the first
            // history entry.
            if (tag.toString().equals(GET_INTERACTIONS_REPORT) && null != response) {
                response_str = response.toString();
                loadHistoryUrls.add(web_url);
                if (webView != null) {
                    webView.loadUrl(web_url);
                }
            }
        }
    };

}
