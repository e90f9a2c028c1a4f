/*
 * Runs the second step of a Wi-Fi setup flow. The user picks a 2.4 GHz network from a scan list,
 * or keeps the one the phone is connected to, and enters a password. The next button then packs
 * the SSID and password into a "ssidAndPassword" extra and starts ConnectNetworkThirdStepActivity
 * for result. Scans start from onResume (once location permission is held), from the permission
 * callback and from the KarApplication network-change listener. Each path runs getWifiList, then
 * getScanResultsInfo, which fills the shared ssids list and calls initWifi to rebind the list
 * view. A 1001 result from the third step is passed back to this activity's caller.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.application.KarApplication;
import ai.bell.ubao.util.MediaPlayerUtils;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Several fields are shared between the scan callbacks and the UI. ssids holds "SSID#!#type"
 * entries, currentSSID and currentType describe the connected network, and select_ssid holds the
 * user's pick.
 */
public class ConnectNetworkSecondStepActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_next;
    private EditText edit_password;
    private ImageView ivShowPassword;
    private EditText text_wifi_ssid;
    private EditText edit_wifi_passwd;
    private ListView list_ssid;
    /**
     * SSID of the connected network; getWifiList strips its surrounding quotes on API 17 and
     * above, so it can be shown and compared as plain text.
     */
    private String currentSSID;
    /**
     * Set by a list tap and by the next button; initWifi prefers it over currentSSID when filling
     * the SSID fields.
     */
    public String select_ssid;
    /**
     * Security code of the connected network's saved configuration, using the same codes as scan
     * entries; stays -1 when no saved configuration matches.
     */
    public int currentType = -1;

    private WifiManager wifiManager;
    /**
     * getWifiList replaces this with a new list on every scan; initWifi then hands that same list
     * object to a new adapter.
     */
    private ArrayList<String> ssids;
    private SSIDListAdapter adapter;

    private ImageView ivExpand, ivExpand2;
    /**
     * Mirrors whether layout_select_wifi_list is visible; every change goes through
     * setWifiSelectedStatus.
     */
    private boolean isExpand = false;
    private TextView text_ssid;
    private LinearLayout layout_select_wifi_list;
    TextView text_title;
    private LinearLayout btn_back;
    private PopupWindow dialog;
    /**
     * At most one instance is kept; showWIFIUnableDialog dismisses and drops any earlier one
     * before creating a new one.
     */
    private PopupWindow wifi_dialog;
    /**
     * Handles the back button and the help link, which initView wires to this listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.btn_next:
                    Intent next_intent = new Intent(ConnectNetworkSecondStepActivity.this, ConnectNetworkThirdStepActivity.class);
                    // Request code 1000 is the one onActivityResult checks before forwarding the
                    // third step's result.
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                    break;
                case R.id.tv_help:
                    showHelpPop(v);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places this step's layout inside the rl_body container and hides rl_right, which is
        // looked up after super.onCreate.
        View contentView = getLayoutInflater().inflate(R.layout.activity_connect_network_second_step,null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initView();
        // The manager is fetched before the network listener and scan receiver are registered,
        // because both callbacks call into it.
        wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        // The listener and receiver registered here are removed again in onDestroy.
        KarApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
        registerReceiver();
    }

    private void initView() {
        text_title = findViewById(R.id.text_title);
        text_title.setText(R.string.connect_two);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        btn_next.setEnabled(true);
        findViewById(R.id.tv_help).setOnClickListener(clickListener);
        ivExpand = findViewById(R.id.ivExpand);
        text_wifi_ssid = findViewById(R.id.text_wifi_ssid);
        edit_wifi_passwd = findViewById(R.id.edit_wifi_passwd);
        layout_select_wifi_list = findViewById(R.id.layout_select_wifi_list);
        text_ssid = findViewById(R.id.text_ssid);
        list_ssid = findViewById(R.id.list_ssid);
        ivExpand2 = findViewById(R.id.ivExpand2);
        ivShowPassword = findViewById(R.id.ivShowPassword);
        edit_password = findViewById(R.id.edit_wifi_passwd);
        layout_select_ssid = findViewById(R.id.layout_select_ssid);
    }

    /**
     * Resets the shared player, loads the step's voice prompt from assets, prepares it and starts
     * it with no looping; any exception while loading is printed and start is still called.
     */
    public void playAudio() {
        MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerUtils.getInstance().setLooping(false);
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd("sound_step2.wav");
            MediaPlayerUtils.getInstance().reset();
            MediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // The asset descriptor is closed as soon as its file descriptor, offset and length
            // have been handed to setDataSource.
            fileDescriptor.close();
            MediaPlayerUtils.getInstance().prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaPlayerUtils.getInstance().start();
        MediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });

        MediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only if the prompt is still playing; onResume calls playAudio again, which resets
        // the player and plays from the start.
        if (MediaPlayerUtils.getInstance().isPlaying()) {
            MediaPlayerUtils.getInstance().pause();
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    public void onDestroy() {
        // Exceptions are swallowed so a failed unregister or listener removal cannot crash
        // teardown; unregisterReceiver throws if the receiver is not registered.
        super.onDestroy();
        try {
            unRegisterReceiver();
            KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
        }catch (Exception e){

        }
    }
    PopupWindow mHelpPopBottom;
    /**
     * Builds a new full-screen help popup on each call, with a transparent background, sliding up
     * from the bottom of the screen.
     */
    private void showHelpPop(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_connect_wifi_help, null);
        TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv_tip.setVisibility(View.VISIBLE);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tv_anwser = (TextView) view.findViewById(R.id.tv_anwser);
        TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
        tv_anwser.setText(getString(R.string.dialog_connect_wifi_two_context));
        tv_anwser.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_question.setText(getString(R.string.dialog_connect_wifi_two_title));
        mHelpPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelpPopBottom.dismiss();
            }
        });
        //设置整个窗口的背景监听

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHelpPopBottom.dismiss();
                return true;
            }
        });
        mHelpPopBottom.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setTouchable(true);
        mHelpPopBottom.setFocusable(true);
        mHelpPopBottom.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        mHelpPopBottom.setBackgroundDrawable(dw);
        mHelpPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mHelpPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes with the left-to-right transition and returns false, so the base
        // class never handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            leftToRight();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the third step returns 1001, its "edit_udid" extra is forwarded with the same code
        // and this step closes. If data is null, the result is sent without the extra.
        if (requestCode == 1000 && resultCode == 1001) {
            Intent intent = new Intent();
            if(data!=null) {
                intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
            }
            setResult(1001, intent);
            finish();
            leftToRight();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * Shows the Wi-Fi-off popup centred on the decor view. Its set button opens the system Wi-Fi
     * settings, and its back link or any touch closes it.
     */
    private void showWIFIUnableDialog() {
        if (wifi_dialog != null) {
            if (wifi_dialog.isShowing()) {
                wifi_dialog.dismiss();
            }
            wifi_dialog = null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_unable, null);
        wifi_dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                leftToRight();
                wifi_dialog.dismiss();
            }
        });
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifi_dialog.dismiss();
                wifi_dialog = null;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wifi_dialog.dismiss();
                return true;
            }
        });
        wifi_dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        wifi_dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        wifi_dialog.setTouchable(true);
        wifi_dialog.setFocusable(true);
        wifi_dialog.setOutsideTouchable(false);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        wifi_dialog.setBackgroundDrawable(dw);

        wifi_dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
                0, 0);
        // Clearing isShow lets onWindowFocusChanged open this popup just once for each instance of
        // the activity.
        isShow = false;
    }

    /**
     * Gates the Wi-Fi-off popup; showWIFIUnableDialog clears it after the first showing.
     */
    boolean isShow = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns many times, for example after coming back from Wi-Fi settings; isShow
        // keeps the popup from reopening each time.
        if (hasFocus) {
            if (!Utils.getWifiState(this)) {
                if (isShow) {
                    showWIFIUnableDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playAudio();
        // Scanning happens only when Utils.getWifiState reports Wi-Fi on. Permission is requested
        // only when neither location permission is granted, and request code 1 is the one
        // onRequestPermissionsResult handles.
        if (Utils.getWifiState(this)) {
            if (!Utils.selfPermissionGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !Utils.selfPermissionGranted(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // 请求定位权限
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                // startScan runs in the background, so getScanResultsInfo first reads the last
                // cached results; broadcastReceiver reloads the list when new results arrive.
                wifiManager.startScan();
                getWifiList();
                getScanResultsInfo();
            }
        }
    }

    /**
     * Maps a saved configuration to the scan-entry codes: WPA_PSK, WPA_EAP or IEEE8021X give 0, a
     * non-null wepKeys[0] gives 1, and anything else gives 2. For example, an open network with no
     * WEP key returns 2.
     */
    private int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 0;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 0;
        }
        return (config.wepKeys[0] != null) ? 1 : 2;
    }

    /**
     * Resets currentType, then sets it from the saved configuration whose SSID and networkId both
     * match the connection. Matching happens before the quote strip, so both SSIDs are compared in
     * the form the framework returns. It then gives ssids a new empty list, which
     * getScanResultsInfo must refill.
     */
    private void getWifiList() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
        currentType = -1;
        currentSSID = wifiInfo.getSSID();
        if (wifiConfigList != null) {
            for (WifiConfiguration item : wifiConfigList) {
                if (currentSSID != null && currentSSID.equals(item.SSID) && wifiInfo.getNetworkId() == item.networkId) {
                    currentType = getSecurity(item);
                    break;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and above, for example "\"Home\"" becomes "Home"; an SSID without
            // surrounding quotes is left unchanged.
            if (null != currentSSID && currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
                currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
            }
        }
        ssids = new ArrayList<>();
    }

    /**
     * Listens for four Wi-Fi and connectivity actions, but broadcastReceiver only acts on
     * scan-results broadcasts.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * A status of -1 is ignored. Any other status closes the Wi-Fi-off popup if it is showing;
     * otherwise it starts a new scan and reloads the list.
     */
    KarApplication.OnNetWorkChangeListener onNetWorkChangeListener = new KarApplication.OnNetWorkChangeListener() {
        @Override
        public void onNetWorkStatusChange(int status) {
            Log.e("tyz123456","onNetWorkChangeListener status = "+status);
            if(status!=-1){
                if(null!=wifi_dialog && wifi_dialog.isShowing()) {
                    wifi_dialog.dismiss();
                }else {
                    wifiManager.startScan();
                    getWifiList();
                    getScanResultsInfo();
                }
            }
        }
    };
    /**
     * Each scan-results broadcast rebuilds ssids and the adapter from the latest results.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                getWifiList();
                getScanResultsInfo();
            }
        }
    };

    /**
     * Reads the cached scan results. An exception or a null list shows a toast and finishes the
     * activity. Otherwise each result becomes "SSID#!#type" when its frequency is strictly between
     * 2400 and 2500 MHz. initWifi is then called to rebind the view.
     */
    public void getScanResultsInfo() {

        ArrayList<ScanResult> scanResults = null;
        try {
            scanResults = (ArrayList<ScanResult>) wifiManager.getScanResults();
        } catch (Exception e) {
            Toaster.showShortToast(this, "请打开定位权限");
            finish();
            return;
        }

        if (scanResults == null) {
            Toaster.showShortToast(this, "请打开定位权限");
            finish();
        } else {
            Log.i("ScanResult", "WIFI：" + scanResults.size());
            if (scanResults != null && scanResults.size() > 0) {
                // The list is cleared only when the scan has results; with an empty scan it keeps
                // whatever getWifiList left, which is an empty list.
                ssids.clear();
                for (ScanResult scanResult : scanResults) {
                    synchronized (ssids) {
                        String descrip = scanResult.capabilities;
                        // 加密类型: 0 为 WPA, 1 为 WEP, 2 为无加密, -1 为未知
                        int type = -1;
                        // Empty capabilities leave the type at -1. Otherwise "WPA" wins over
                        // "WEP": "[WPA2-PSK-CCMP][ESS]" gives 0, "[WEP][ESS]" gives 1 and "[ESS]"
                        // gives 2.
                        if (!TextUtils.isEmpty(descrip)) {
                            if (descrip.contains("WPA") || descrip.contains("wpa")) {
                                type = 0;
                            } else if (descrip.contains("WEP") || descrip.contains("wep")) {
                                type = 1;
                            } else {
                                type = 2;
                            }
                        }
                        // The duplicate check covers both SSID and type, so "Home" seen as both 0
                        // and 2 yields two entries. Hidden networks with empty SSIDs are skipped,
                        // and a 5180 MHz result fails the band test.
                        if (!ssids.contains(scanResult.SSID + "#!#" + type)
                                && !TextUtils.isEmpty(scanResult.SSID)
                                && scanResult.frequency > 2400
                                && scanResult.frequency < 2500) {
                            ssids.add(scanResult.SSID + "#!#" + type);
                        }
                    }
                }

            }

            // Runs after every successful read, even when no entry passed the filters, so the list
            // view shows the newest ssids list.
            initWifi();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array does nothing and leaves the activity open. Index 1
                // is the coarse-location result, the second permission requested in onResume.
                if (grantResults != null && grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                            grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        wifiManager.startScan();
                        getWifiList();
                        getScanResultsInfo();
                    } else {
                        Toaster.showShortToast(this, "请打开定位权限");
                        finish();
                    }
                }
                return;
        }


    }

    /**
     * Wires the expand, show-password and SSID-row clicks and the text watchers, fills the SSID
     * fields, and binds a new adapter to the current ssids list. It runs after every scan, so each
     * call adds more watchers to the same fields.
     */
    private void initWifi() {
        ivExpand.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show-password icon appears only while the password field has text.
                if (s.length() > 0) {
                    ivShowPassword.setVisibility(View.VISIBLE);
                } else {
                    ivShowPassword.setVisibility(View.GONE);
                }
            }
        });
        layout_select_ssid.setOnClickListener(this);
        // A user's earlier pick keeps priority over the connected network, so a rescan does not
        // overwrite the selection.
        if (!TextUtils.isEmpty(select_ssid)) {
            text_wifi_ssid.setText(select_ssid);
        } else if (!TextUtils.isEmpty(currentSSID)) {
            text_wifi_ssid.setText(currentSSID);
        }
        edit_wifi_passwd.addTextChangedListener(mTextWatcher);
        // Enables next once the SSID field holds non-blank text.
        if (!TextUtils.isEmpty(text_wifi_ssid.getText().toString().trim())) {
            btn_next.setEnabled(true);
        }
        text_wifi_ssid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Ties next to the SSID field: typing text enables it and clearing the field
                // disables it.
                if (charSequence.length() > 0) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (!TextUtils.isEmpty(select_ssid)) {
            text_ssid.setText(select_ssid);
        } else if (!TextUtils.isEmpty(currentSSID)) {
            text_ssid.setText(currentSSID);
        }
        // The new adapter keeps the same list object as ssids, so later changes to that list reach
        // it through notifyDataSetChanged.
        adapter = new SSIDListAdapter();
        adapter.setData(ssids);
        list_ssid.setAdapter(adapter);
        list_ssid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry's type suffix is dropped. The plain SSID goes into both text
                // fields and select_ssid, the password is cleared, and the list collapses.
                String ssid = adapter.ssids.get(position);
                text_wifi_ssid.setText(getSSID(ssid));
                select_ssid = getSSID(ssid);
                text_ssid.setText(getSSID(ssid));
                edit_wifi_passwd.setText("");
                isExpand = false;
                setWifiSelectedStatus(isExpand);
            }
        });
    }

    /**
     * Shows or hides the network list and sets both expand arrows to the matching selected state.
     */
    private void setWifiSelectedStatus(boolean selelected) {
        if (selelected) {
            layout_select_wifi_list.setVisibility(View.VISIBLE);
            ivExpand.setSelected(true);
            ivExpand2.setSelected(true);
        } else {
            layout_select_wifi_list.setVisibility(View.GONE);
            ivExpand.setSelected(false);
            ivExpand2.setSelected(false);
        }
    }

    /**
     * Re-checks the next button after every change to the password text.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeConnectButtonState();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Next is enabled for an empty password or a trimmed one longer than 7 characters. "abc"
     * disables it, "password" (8) enables it. The SSID watcher also sets the same button, so
     * whichever fires last wins.
     */
    private void changeConnectButtonState() {
        if (TextUtils.isEmpty(edit_wifi_passwd.getText().toString().trim())) {
            btn_next.setEnabled(true);
        } else if (edit_wifi_passwd.getText().toString().trim().length() > 7) {
            btn_next.setEnabled(true);
        } else {
            btn_next.setEnabled(false);
        }
    }

    /**
     * Returns the text before the first "#!#". "Home#!#0" gives "Home", and an entry with nothing
     * before the separator gives "".
     */
    private String getSSID(String ssid) {

        String[] ssidStr = ssid.split("#!#");
        if (!TextUtils.isEmpty(ssidStr[0])) {
            return ssidStr[0];
        } else {
            return "";
        }
    }

    /**
     * Returns the type code after the separator, so "Home#!#1" gives "1"; entries built by
     * getScanResultsInfo always carry this second part.
     */
    private String getSSIdCapabilities(String ssid) {
        String[] ssidStr = ssid.split("#!#");
        if (!TextUtils.isEmpty(ssidStr[1])) {
            return ssidStr[1];
        } else {
            return "";
        }

    }


    /**
     * Renders the list's SSIDs without their type suffix. setData keeps a reference to the
     * caller's list instead of copying it.
     */
    public class SSIDListAdapter extends BaseAdapter {

        private ArrayList<String> ssids = new ArrayList<>();

        private void setData(ArrayList<String> ssids) {
            this.ssids = ssids;
        }

        @Override
        public int getCount() {
            return ssids.size();
        }

        @Override
        public Object getItem(int position) {
            return ssids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates an item view only when nothing can be reused, caching its text view in a
         * ViewHolder tag. Empty entries keep whatever text the reused view last showed.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ConnectNetworkSecondStepActivity.this).inflate(R.layout.item_ssid, null);
                viewHolder.text_wifi_ssid = convertView.findViewById(R.id.text_wifi_ssid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String ssid = ssids.get(position);
            if (!TextUtils.isEmpty(ssid)) {
                viewHolder.text_wifi_ssid.setText(getSSID(ssid));
            }

            return convertView;
        }

        private class ViewHolder {

            TextView text_wifi_ssid;
        }
    }

    /**
     * Repaints the list after ssids changes in place; does nothing before initWifi has created an
     * adapter.
     */
    public void updateAdapter() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    private String ssidAndPassword;
    private RelativeLayout layout_select_ssid;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The SSID is taken from the editable field, so it may be a name typed by hand
                // rather than a picked one.
                select_ssid = text_wifi_ssid.getText().toString();
                if (ssids != null) {
                    // The first scan entry whose SSID matches chooses how SSID and password are
                    // joined. Type 0 uses "#!#" and type 1 uses "#$#"; other types join them with
                    // no separator. For example, "Home" of type 0 with "12345678" gives
                    // "Home#!#12345678".
                    for (int i = 0; i < ssids.size(); i++) {
                        if (getSSID(ssids.get(i)).equals(select_ssid)) {
                            if(getSSIdCapabilities(ssids.get(i)).equals("0"))
                                ssidAndPassword = select_ssid+"#!#"+ edit_wifi_passwd.getText().toString();
                            else if(getSSIdCapabilities(ssids.get(i)).equals("1"))
                                ssidAndPassword = select_ssid+"#$#"+ edit_wifi_passwd.getText().toString();
                            else ssidAndPassword = select_ssid+""+ edit_wifi_passwd.getText().toString();
                            Intent next_intent = new Intent(this, ConnectNetworkThirdStepActivity.class);
                            next_intent.putExtra("ssidAndPassword",ssidAndPassword);
                            startActivityForResult(next_intent, 1000);
                            rightToLeft();
                            return;
                        }
                    }
                }

                // With no matching scan entry, the saved type of the connected network picks the
                // joiner: 1 uses "#$#", and every other value uses "#!#". An empty SSID shows a
                // toast and does not move on.
                if (select_ssid != null && !select_ssid.equals("")) {
                    if (currentType == 0)
                        ssidAndPassword = select_ssid+"#!#"+ edit_wifi_passwd.getText().toString();
                    else if (currentType == 1)
                        ssidAndPassword = select_ssid+"#$#"+ edit_wifi_passwd.getText().toString();
                    else
                        ssidAndPassword = select_ssid+"#!#"+ edit_wifi_passwd.getText().toString();
                    Intent next_intent = new Intent(this, ConnectNetworkThirdStepActivity.class);
                    next_intent.putExtra("ssidAndPassword",ssidAndPassword);
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                } else {
                    Toaster.showShortToast(this, "请重新选择wifi");
                }
                break;
            // Tapping the SSID row always opens the list, while the arrow toggles it.
            case R.id.layout_select_ssid:
                isExpand = true;
                setWifiSelectedStatus(isExpand);
                break;
            case R.id.ivExpand:
                isExpand = !isExpand;
                setWifiSelectedStatus(isExpand);
                break;
            case R.id.ivShowPassword:
                // Switches between hidden and visible password text and sets the icon to match.
                // The cursor is moved to the end after each switch so typing continues after the
                // last character.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    ivShowPassword.setSelected(false);
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                } else {
                    ivShowPassword.setSelected(true);
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                }
                break;
        }
    }
}
