/*
 * Shows one web page in an X5 WebView inside the shared activity frame. The page address comes
 * from the "web_url" extra. The chrome client drives the progress bar and the title. The view
 * client keeps followed links in the same WebView, so the back button can walk that history before
 * it closes the screen.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页（使用小贴士等）：在 X5 WebView 里打开 web_url，标题取网页标题
 */
public class WebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; it gets its size only from the MATCH_PARENT params when it is
        // added to rl_body.
        View contentView = getLayoutInflater().inflate(R.layout.activity_useanalysis_web, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        String web_url = getIntent().getStringExtra("web_url");
        // A missing extra becomes an empty string, so loadUrl is never handed null.
        if (web_url == null) {
            web_url = "";
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView,
                // which is what lets canGoBack in onClick find earlier pages.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once loading reaches 100, and shown again while any later load is in
                // progress.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (title != null) {
                    setTitle(title);
                }
            }
        });
        webView.loadUrl(web_url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back steps through page history first; the screen closes only when there is
                // nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                    leftToRight();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped and destroyed before super.onDestroy runs.
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
