/*
 * Lets the user scan a group QR code and apply to join that group. Once camera permission is held,
 * initView hides the result panel and installs a zxing CaptureFragment in fl_my_container.
 * analyzeCallback parses the decoded text as JSON into mQRCodeInfo. A parsed object is shown in
 * lv_scan in place of the scanner; a parse or decode failure shows a toast and installs a fresh
 * CaptureFragment. The join button reads mQRCodeInfo on a worker thread, sends the join
 * application with the user's nickname, and reports the outcome back on the UI thread.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.ApplyAdapter;
import ai.bell.ubao.model.QRCodeInfo;
import ai.bell.ubao.ui.chat.BaseChatActivity;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.PopupWindowUtils;
import ai.bell.ubao.util.StatusBarUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.Utils;
import ai.bell.ubao.view.ExpandListView;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import ai.bell.ubao.model.UserInfo;
import ai.bell.ubao.util.UserInfoUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanQRCodeActivity extends BaseChatActivity implements View.OnClickListener {
    /**
     * Holds the camera preview fragment; visible while scanning and hidden while a result is
     * shown.
     */
    private FrameLayout fl_my_container;
    private ExpandListView lv_scan;
    /**
     * Written by analyzeCallback on each decode and read by applyJoinToGroup; stays null until a
     * scan parses.
     */
    private QRCodeInfo mQRCodeInfo;
    /**
     * Result panel that wraps lv_scan; its visibility is always set opposite to fl_my_container.
     */
    private RelativeLayout rl_scan_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);
        // A return of 0 selects the black background for ll_parent below; any other value selects
        // the header colour.
        int result = StatusBarUtil.StatusBarLightMode(this);

        LinearLayout ll_parent= (LinearLayout) findViewById(R.id.ll_parent);
        if(result == 0){
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
        } else {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
        }

        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.scan_qr_code));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_join).setOnClickListener(this);
        // Without camera permission, initView is deferred until onRequestPermissionsResult sees
        // request code 1 granted.
        if (!Utils.selfPermissionGranted(this, Manifest.permission.CAMERA)) {
            Toaster.showShortToast(this, "请打开相机权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            initView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in onCreate; other codes go to the superclass.
        if (requestCode == 1) {
            // Both arrays are length-checked because they can be empty when the request is
            // interrupted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
               // If the user denies, initView never runs, so no scanner appears and the view
               // fields stay unassigned.
               initView();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void initView() {
        this.rl_scan_result = (RelativeLayout) findViewById(R.id.rl_scan_result);
        this.rl_scan_result.setVisibility(View.GONE);
        this.fl_my_container = (FrameLayout) findViewById(R.id.fl_my_container);
        this.fl_my_container.setVisibility(View.VISIBLE);
        this.lv_scan = (ExpandListView) findViewById(R.id.lv_scan);
        // The fragment is added 100 ms later on the main thread, and commitAllowingStateLoss keeps
        // the commit from throwing if state was already saved by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CaptureFragment captureFragment = new CaptureFragment();
                CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_scan_camera);
                captureFragment.setAnalyzeCallback(ScanQRCodeActivity.this.analyzeCallback);
                ScanQRCodeActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commitAllowingStateLoss();
            }
        }, 100);
    }

    /**
     * Assigned when the activity is constructed, so it exists before initView hands it to the
     * first fragment.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            // Each decode overwrites the previous result; unparseable text yields null, which also
            // clears an earlier scan.
            mQRCodeInfo = JsonParseUtil.json2Object(result, QRCodeInfo.class);
            List<QRCodeInfo> mQRCodeInfoList = new ArrayList<>();
            if (mQRCodeInfo != null) {
                mQRCodeInfoList.add(mQRCodeInfo);
                // The adapter always gets a one-element list holding just the parsed code.
                lv_scan.setAdapter(new ApplyAdapter(ScanQRCodeActivity.this, mQRCodeInfoList));
                // Hiding the scanner leaves it without a running fragment view; a new scan needs a
                // new activity or a failed decode.
                ScanQRCodeActivity.this.fl_my_container.setVisibility(View.GONE);
                ScanQRCodeActivity.this.rl_scan_result.setVisibility(View.VISIBLE);
            } else {
                ScanQRCodeActivity.this.fl_my_container.setVisibility(View.VISIBLE);
                ScanQRCodeActivity.this.rl_scan_result.setVisibility(View.GONE);
                Toaster.showShortToast(ScanQRCodeActivity.this, "请扫描正确的群组二维码");

                // Restart the scanner with a fresh capture fragment
                CaptureFragment captureFragment = new CaptureFragment();
                CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_scan_camera);
                captureFragment.setAnalyzeCallback(analyzeCallback);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
            }
        }

        // Same recovery as the null-parse branch: show the scanner, hide the result and restart
        // capture.
        public void onAnalyzeFailed() {
            ScanQRCodeActivity.this.fl_my_container.setVisibility(View.VISIBLE);
            ScanQRCodeActivity.this.rl_scan_result.setVisibility(View.GONE);
            Toaster.showShortToast(ScanQRCodeActivity.this, "请扫描正确的群组二维码");

            // Restart the scanner with a fresh capture fragment
            CaptureFragment captureFragment = new CaptureFragment();
            CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_scan_camera);
            captureFragment.setAnalyzeCallback(analyzeCallback);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        }
    };

    @Override
    public void onClick(View v) {
        // Only the join and back buttons register this listener; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_join:
                applyJoinToGroup();
                break;
            case R.id.btn_back:
                ScanQRCodeActivity.this.finish();
                // Applies the slide-right transition to the finish just requested.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    private void applyJoinToGroup(){
        // The progress dialog is shown before the thread starts and is dismissed on the UI thread
        // in each of the three outcomes below.
        PopupWindowUtils.getInstance().showDialog("申请中...",ScanQRCodeActivity.this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Null when no scan has parsed yet, which leads to the failure toast below.
                    if (ScanQRCodeActivity.this.mQRCodeInfo != null) {
                        UserInfo userInfo = UserInfoUtils.getUserInfo(ScanQRCodeActivity.this);
                        // Fallback used when there is no stored user info or it has no nickname;
                        // it is sent as the second argument of the join request.
                        String nickname = "KAR User";
                        if (userInfo != null) {
                            if (userInfo.getNickName() != null) {
                                nickname = userInfo.getNickName();
                            }
                        }
                        // Blocking network call made off the UI thread; any exception it throws
                        // goes to the catch block.
                        EMClient.getInstance().groupManager().applyJoinToGroup(ScanQRCodeActivity.this.mQRCodeInfo.getData().getGroupId(), nickname);
                        ScanQRCodeActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                PopupWindowUtils.getInstance().dismissDialog();
                                Toaster.showShortToast(ScanQRCodeActivity.this, "申请成功");
                                ScanQRCodeActivity.this.finish();
                                ScanQRCodeActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        });
                        // Returning skips the failure toast that follows for the no-result case.
                        return;
                    }

                    ScanQRCodeActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            PopupWindowUtils.getInstance().dismissDialog();
                            Toaster.showShortToast(ScanQRCodeActivity.this, "申请失败");
                        }
                    });
                } catch (Exception e) {
                    ScanQRCodeActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            PopupWindowUtils.getInstance().dismissDialog();
                            Toaster.showShortToast(ScanQRCodeActivity.this, "申请失败");
                        }
                    });
                }
            }
        }).start();
    }

}
