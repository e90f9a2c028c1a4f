/*
 * Runs the fourth network-setup step: it plays a voice prompt, then on a tap encodes the
 * SSID-and-password string from the starting intent into PCM audio and plays it through the
 * speaker while two frame animations run. initAudio must run before send, because send relies on
 * the WordsHandle, player and AudioParam it creates. When the encoded audio finishes,
 * onPlayComplete swaps the view to success and failure buttons. Before sending, the media volume
 * is raised and the old level saved, and releaseAll restores it and frees the recorder and player
 * in onDestroy. The caller gets 1001 on success or 1002 on failure, and add-device results are
 * folded into 1001.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.util.MediaPlayerUtils;
import ai.bell.ubao.util.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pcmcodedemo.AudioParam;
import com.example.pcmcodedemo.MyAudioPlayer;
import com.example.pcmcodedemo.MyRecorder;
import com.example.pcmcodedemo.PlayComplete;
import com.example.pcmcodedemo.WordsHandle;
import com.unisound.unikar.karlibrary.util.AudioParamUtils;

/**
 * 配置网络第四步
 */
public class ConnectNetworkFourthStepActivity extends BaseActivity implements PlayComplete {
    TextView text_title;
    private TextView tv_tip1, tv_tip2;
    private RelativeLayout rl_send_waves;//发送动画按钮
    private ImageView iv_send_wave;//发送动画
    private TextView tv_send_wave;//发波
    private ImageView img_waves, img_water_waves;//发波动画

    private RelativeLayout rl_complete;//完成布局
    private Button btn_success, btn_fail;
    private LinearLayout btn_back;


    private AnimationDrawable waveAnimationDrawable;//发波动画
    private AnimationDrawable waveWaterAnimationDrawable;//发波水波纹动画

    /**
     * Replaced in onCreate by the intent extra, which is null if the starting intent did not carry
     * it.
     */
    private String ssidAndPassword = "";


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.rl_send_waves://发送音频
                    // The prompt is paused first so it does not overlap the encoded audio.
                    if (MediaPlayerUtils.getInstance().isPlaying()) {
                        MediaPlayerUtils.getInstance().pause();
                    }
                    // The send area is disabled so another tap cannot start a second send while
                    // one is playing; onPlayComplete later hides it.
                    rl_send_waves.setEnabled(false);

                    //播放音频同时播放动画
                    tv_send_wave.setVisibility(View.GONE);
                    img_waves.setVisibility(View.VISIBLE);
                    img_water_waves.setVisibility(View.VISIBLE);
                    tv_tip1.setText(getString(R.string.connect_network_fourth_step_tip3));

                    // Volume is raised before send starts playback, so the encoded sound plays at
                    // the raised level.
                    setVolumeState();
                    send();
                    showSendingWave();
                    break;

                case R.id.btn_success://完成配网
                    SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                    // The stored value is compared as a millisecond time; a missing key gives 0,
                    // which is earlier than any current time and so takes the else branch.
                    long flushTokenTimeStamp = preferences.getLong("flushToken_timestamp", 0);
                    //判断是否已过token刷新时间
                    if (System.currentTimeMillis() <= flushTokenTimeStamp) {
                        // With now at 1000 and a stored time of 2000, the add-device screen opens
                        // with request code 1000; with now at 3000, this screen returns 1001 and
                        // closes at once.
                        Intent intent = new Intent(ConnectNetworkFourthStepActivity.this, AddDeviceActivity.class);
                        startActivityForResult(intent, 1000);
                        rightToLeft();
                    } else {
                        ConnectNetworkFourthStepActivity.this.setResult(1001, new Intent());
                        finish();
                        leftToRight();
                    }
                    break;
                case R.id.btn_fail://配网失败
                    // 1002 tells the caller that network setup failed.
                    ConnectNetworkFourthStepActivity.this.setResult(1002, new Intent());
                    finish();
                    leftToRight();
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
        View contentView = getLayoutInflater().inflate(R.layout.activity_connect_network_fourth_step, null);
        RelativeLayout layoutBody = findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        ssidAndPassword = getIntent().getStringExtra("ssidAndPassword");
        initView();
    }

    private void initView() {
        text_title = findViewById(R.id.text_title);
        text_title.setText(R.string.connect_four);
        tv_tip1 = findViewById(R.id.tv_tip1);
        tv_tip1.setText(getString(R.string.connect_network_fourth_step_tip1));
        tv_tip2 = findViewById(R.id.tv_tip2);
        tv_tip2.setText(getString(R.string.connect_network_fourth_step_tip5));
        // tip2 and the completion layout stay hidden until onPlayComplete shows them.
        tv_tip2.setVisibility(View.GONE);
        rl_send_waves = findViewById(R.id.rl_send_waves);
        rl_send_waves.setEnabled(true);
        rl_send_waves.setOnClickListener(clickListener);
        tv_send_wave = findViewById(R.id.tv_send_wave);
        iv_send_wave = findViewById(R.id.iv_send_wave);
        iv_send_wave.setEnabled(true);
        img_waves = findViewById(R.id.img_waves);
        // The wave images are INVISIBLE rather than GONE, so they keep their place in the layout
        // before sending starts.
        img_waves.setVisibility(View.INVISIBLE);
        img_water_waves = findViewById(R.id.img_water_waves);
        img_water_waves.setVisibility(View.INVISIBLE);

        rl_complete = findViewById(R.id.rl_complete);
        rl_complete.setVisibility(View.GONE);

        btn_success = findViewById(R.id.btn_success);
        btn_success.setOnClickListener(clickListener);
        btn_fail = findViewById(R.id.btn_fail);
        btn_fail.setOnClickListener(clickListener);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        // playAudio runs before initAudio, so the prompt starts while the encoder and players are
        // still being built.
        playAudio();
        initAudio();

    }

    public void playAudio() {
        MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerUtils.getInstance().setLooping(false);
        try {
            AssetFileDescriptor fileDescriptor = ConnectNetworkFourthStepActivity.this.getAssets().openFd("sound_step4.wav");
            // reset returns the shared player to its idle state so a new data source is accepted
            // even if it still holds an earlier sound.
            MediaPlayerUtils.getInstance().reset();
            MediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            MediaPlayerUtils.getInstance().prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // If the prompt cannot be loaded, the send controls are enabled so the step can
            // continue.
            rl_send_waves.setEnabled(true);
            iv_send_wave.setEnabled(true);
        }
        MediaPlayerUtils.getInstance().start();
        MediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //结束播放
                rl_send_waves.setEnabled(true);
                iv_send_wave.setEnabled(true);
            }
        });
        MediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                rl_send_waves.setEnabled(true);
                iv_send_wave.setEnabled(true);
                // Returning false makes the shared player also call the completion listener, which
                // enables the same controls.
                return false;
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only the shared prompt is paused; the encoded audio in mAudioPlayer is left as it is.
        if (MediaPlayerUtils.getInstance().isPlaying()) {
            MediaPlayerUtils.getInstance().pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from releasing are swallowed so onDestroy completes.
            releaseAll();
        } catch (Exception e) {
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            leftToRight();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a success (1001) and a failure (1002) from the add-device screen end this step with
        // 1001 to its caller, forwarding any edit_udid extra.
        if (requestCode == 1000 &&
                (resultCode == 1001 || resultCode == 1002)) {//添加成功或者失败
            Intent intent = new Intent();
            if (data != null)
                intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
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

    //================================发送音频控制相关===================================================
    private MyRecorder mRecorder;
    /**
     * -1 marks that no volume has been saved; setVolumeState overwrites it with the level read
     * before raising.
     */
    private int defaultVolume = -1;//系统媒体音量
    private MyAudioPlayer mAudioPlayer;
    private WordsHandle wHandle;
    private AudioParam audioParam;

    /**
     * MyAudioPlayer and MyRecorder receive this handler; what 16 carries a play state and 32 a
     * record state, each as an Integer in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:  //播放状态
                    HandlePlayState((Integer) msg.obj);
                    break;

                case 32://接收状态
                    HandleRecordState((Integer) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };


    private void initAudio() {
        wHandle = new WordsHandle(this);
        mAudioPlayer = new MyAudioPlayer(mHandler);
        mRecorder = new MyRecorder(mHandler, this);
        // Playback and recording take separate parameter sets; the playback set also supplies the
        // type and frequency that send passes to the encoder.
        audioParam = AudioParamUtils.getAudioParam();
        mAudioPlayer.setAudioParam(audioParam);
        // Registering this activity makes onPlayComplete run when the encoded audio ends.
        mAudioPlayer.setPlayCompleteListener(this);

        AudioParam recordAudioParam = AudioParamUtils.getRecordParam();
        mRecorder.setRecorderParam(recordAudioParam);
    }

    //发送语音
    private void send() {
        Utils.writeFile("ssidPass  ***", null);
        // encodeWords turns ssidAndPassword into audio with the playback type and frequency; only
        // a result of 0 leads to playback, so any other value means onPlayComplete is not reached
        // from this call.
        int result = wHandle.encodeWords(ssidAndPassword, audioParam.getType(), audioParam.getmFrequency());
        if (result == 0) {
            // The PCM bytes are read from wHandle only after a successful encode.
            byte[] data = wHandle.getPCMData();
            mAudioPlayer.setDataSource(data);
            mAudioPlayer.prepare();
            mAudioPlayer.play();
        }
    }


    /**
     * Every state value falls into the default branch, so play state messages cause no change.
     */
    public void HandlePlayState(int state) {
        switch (state) {
            default:
                break;
        }
    }

    /**
     * As with play states, every record state falls into the default branch and nothing changes.
     */
    public void HandleRecordState(int state) {
        switch (state) {
            default:
                break;
        }
    }


    private void releaseAll() {
        // Volume is restored before the recorder and player are released; each release is skipped
        // if initAudio never created that object.
        resetVolume();
        if (mRecorder != null)
            mRecorder.release();
        if (mAudioPlayer != null)
            mAudioPlayer.release();
    }

    private void resetVolume() {
        // -1 means setVolumeState never ran, so the system volume is left alone; a saved volume of
        // 0 is restored like any other.
        if (defaultVolume != -1) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume, 0);
        }
    }

    /**
     * 设置音量
     */
    private void setVolumeState() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current level is saved first so resetVolume can put it back later.
        defaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets the media volume to two steps below its maximum; for example, a maximum of 15 gives
        // 13.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 2, 0);
    }

    /**
     * 开始发送语音动画
     */
    private void showSendingWave() {
        //播放声波纹
        img_waves.setVisibility(View.VISIBLE);
        img_water_waves.setVisibility(View.VISIBLE);
        // A new AnimationDrawable is loaded on each send and set on the image before it is
        // started.
        waveAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.sending_wave);
        img_waves.setImageDrawable(waveAnimationDrawable);
        // Stopping before starting makes the animation begin from its first frame even if it was
        // already running.
        waveAnimationDrawable.stop();
        waveAnimationDrawable.start();

        //播放水波纹
        waveWaterAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.sending_water_wave);
        img_water_waves.setImageDrawable(waveWaterAnimationDrawable);
        waveWaterAnimationDrawable.stop();
        waveWaterAnimationDrawable.start();
    }

    //语音播放完成
    @Override
    public void onPlayComplete() {
        // runOnUiThread lets the view changes happen on the main thread whichever thread reports
        // completion.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //发送完毕，切换到下一步
                rl_send_waves.setVisibility(View.GONE);
                // The send area is removed and the success and failure buttons shown, so the user
                // reports the outcome from here.
                tv_send_wave.setVisibility(View.VISIBLE);
                img_waves.setVisibility(View.INVISIBLE);
                img_water_waves.setVisibility(View.INVISIBLE);
                tv_tip1.setText(getString(R.string.connect_network_fourth_step_tip4));
                tv_tip2.setVisibility(View.VISIBLE);
                rl_complete.setVisibility(View.VISIBLE);
            }
        });

    }
}
