/*
 * Third step of the wizard. It shows instructions and plays a bundled prompt sound each time the
 * screen resumes. It passes the ssidAndPassword extra unchanged to the fourth step with request
 * code 1000. The sound goes through the shared MediaPlayerUtils instance and is paused when the
 * screen leaves the foreground. When the fourth step returns 1001, the udid extra is forwarded
 * with result 1001 and this screen closes, handing the result back to the step that started it.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.util.MediaPlayerUtils;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 配置网络第三步：把手机靠近设备，准备发送声波
 */
public class ConnectNetworkThirdStepActivity extends BaseActivity {

    private LinearLayout btn_back;
    private Button btn_next;
    TextView text_title;
    private String ssidAndPassword;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    Intent next_intent = new Intent(ConnectNetworkThirdStepActivity.this, ConnectNetworkFourthStepActivity.class);
                    // The string is passed on exactly as received from the previous step; this
                    // screen never reads it.
                    next_intent.putExtra("ssidAndPassword", ssidAndPassword);
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                    break;
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_connect_network_third_step, null);
        RelativeLayout layoutBody = findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        ssidAndPassword = getIntent().getStringExtra("ssidAndPassword");
        text_title = findViewById(R.id.text_title);
        text_title.setText(R.string.connect_three);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs from onResume, the prompt restarts from the beginning each time the
        // screen comes back to the foreground, coming back from the fourth step included.
        playAudio();
    }

    public void playAudio() {
        MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerUtils.getInstance().setLooping(false);
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd("sound_step3.wav");
            // The shared player may still hold another sound or state, so it is reset before the
            // new source is set.
            MediaPlayerUtils.getInstance().reset();
            // An asset is addressed by offset and length inside the package file, so all three
            // values from the descriptor are passed.
            MediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            MediaPlayerUtils.getInstance().prepare();
            MediaPlayerUtils.getInstance().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only while playing avoids calling pause on an idle or reset player.
        if (MediaPlayerUtils.getInstance().isPlaying()) {
            MediaPlayerUtils.getInstance().pause();
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001：第四步已完成配网（并可能已添加设备），把设备 udid 交回第二步
        if (requestCode == 1000 && resultCode == 1001) {
            Intent intent = new Intent();
            if (data != null) {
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
}
