/*
 * Shows the first network-setup step: a looping instructional video on a SurfaceView, a one-off
 * voice prompt, a help popup, and a next button that opens the second step. The SurfaceHolder
 * callbacks drive the video player's life: surfaceCreated builds a MediaPlayer bound to the
 * surface, surfaceChanged loads and starts both the video and the prompt, and surfaceDestroyed
 * releases the video player. The prompt plays through the shared MediaPlayerUtils instance, which
 * onPause pauses. The second step is started with request code 1000, and a 1001 result from it is
 * passed up with its edit_udid extra before this screen closes.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.util.MediaPlayerUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 配置网络第一步
 */
public class ConnectNetworkFirstStepActivity extends BaseActivity implements SurfaceHolder.Callback {

    private LinearLayout btn_back;
    private Button btn_next;
    TextView text_title;

    /**
     * Null until surfaceCreated runs, and null again after surfaceDestroyed or onDestroy releases
     * it; surfaceChanged checks it before use.
     */
    MediaPlayer player;//用于播放视频
    private SurfaceHolder surfaceHolder;
    /**
     * Replaced by a new popup on each showHelpPop call; the dismiss listeners read this field, so
     * they act on the most recent popup.
     */
    PopupWindow mHelpPopBottom;//温馨提示弹窗

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_next:
                    Intent next_intent = new Intent(ConnectNetworkFirstStepActivity.this, ConnectNetworkSecondStepActivity.class);
                    // Request code 1000 is matched in onActivityResult to receive the outcome of
                    // the second step.
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                    break;

                case R.id.tv_help:
                    showHelpPop(v);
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
        // The step layout is inflated without a parent and added into rl_body, which is looked up
        // after super.onCreate, so the base activity's layout must already be set by then.
        View contentView = getLayoutInflater().inflate(R.layout.activity_connect_network_first_step, null);
        RelativeLayout layoutBody = findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        text_title = findViewById(R.id.text_title);
        text_title.setText(R.string.connect_one);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(clickListener);
        btn_next.setEnabled(true);

        findViewById(R.id.tv_help).setOnClickListener(clickListener);
        // Only registers the surface callbacks here; the video and the prompt start once
        // surfaceChanged fires.
        playSplashVideo();

    }


    private void playSplashVideo() {
        SurfaceView surface = findViewById(R.id.surface);
        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(this);
        // Fixes the surface buffer at 320 by 220 pixels whatever size the view has; the system
        // scales the buffer to the view.
        surfaceHolder.setFixedSize(320, 220);
        //设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        //创建一个新的播放器
        player = new MediaPlayer();
        //让SurfaceHolder与player建立联系
        player.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Nothing is loaded or played when no player exists for the current surface.
        if (player != null) {
            //设置音频类型，跟随系统媒体音量变化
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //设置是否循环
            player.setLooping(true);
            try {
                // openFd works only on assets stored uncompressed in the package, and it returns
                // an offset and length because the descriptor refers to the whole package file.
                AssetFileDescriptor fileDescriptor = ConnectNetworkFirstStepActivity.this.getAssets().openFd("wifi_start960.mp4");
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // MediaPlayer allows the caller to close the descriptor as soon as setDataSource
                // returns.
                fileDescriptor.close();
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //开始播放
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning false reports the error as unhandled, which makes MediaPlayer call
                    // the completion listener; here that listener is empty.
                    return false;
                }
            });

            //播放声音
            MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
            MediaPlayerUtils.getInstance().setLooping(false);
            try {
                AssetFileDescriptor fileDescriptor = ConnectNetworkFirstStepActivity.this.getAssets().openFd("sound_step1.wav");
                // reset puts the shared player back in its idle state, the only state that accepts
                // setDataSource, since the instance may still hold another step's sound.
                MediaPlayerUtils.getInstance().reset();
                MediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
                MediaPlayerUtils.getInstance().prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // If the prompt cannot be loaded, the next button is enabled so the user is not
                // held on this step.
                btn_next.setEnabled(true);
            }
            MediaPlayerUtils.getInstance().start();
            MediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The next button is enabled when the prompt ends, whether by completion or by
                    // error.
                    btn_next.setEnabled(true);
                }
            });
            MediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    btn_next.setEnabled(true);
                    // Returning false also makes the shared player call the completion listener
                    // above.
                    return false;
                }
            });
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // surfaceCreated makes a new player for the next surface, so this one is done.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the shared prompt player is paused; the video player keeps its state until its
        // surface is destroyed.
        if (MediaPlayerUtils.getInstance().isPlaying()) {
            MediaPlayerUtils.getInstance().pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // player may already be null if surfaceDestroyed ran first; any exception from stop or
            // release is ignored so destruction continues.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }


    @SuppressLint("InflateParams")
    private void showHelpPop(View v) {
        // Each call builds a fresh popup from dialog_connect_wifi_help, filled with the step-one
        // question and answer texts.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_connect_wifi_help, null);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tv_anwser = view.findViewById(R.id.tv_anwser);
        TextView tv_question = view.findViewById(R.id.tv_question);
        tv_anwser.setText(getString(R.string.dialog_connect_wifi_one_context));
        // ScrollingMovementMethod lets a long answer scroll inside its TextView.
        tv_anwser.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_question.setText(getString(R.string.dialog_connect_wifi_one_title));
        mHelpPopBottom = new PopupWindow(view);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelpPopBottom.dismiss();
            }
        });
        // A touch on the popup's root view that no child consumes closes the popup and is consumed
        // here.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHelpPopBottom.dismiss();
                return true;
            }
        });
        // Matching the parent in both directions makes the popup cover the whole window.
        mHelpPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setTouchable(true);
        //设置PopupWindow可获得焦点
        mHelpPopBottom.setFocusable(true);
        //设置PopupWindow可触摸弹出框以外的区域
        mHelpPopBottom.setOutsideTouchable(true);
        // 这个是为了点击"返回Back"也能使其消失，并且并不会影响你的背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // A background is set so that touches outside the popup and the back key can dismiss it;
        // the colour is fully transparent.
        mHelpPopBottom.setBackgroundDrawable(dw);
        mHelpPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        // v only supplies the window token; the popup is placed at the bottom centre of that
        // window with no offset.
        mHelpPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with the left-to-right transition and returns false without
        // calling the superclass handler.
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
        // A 1001 result for request 1000 means a device was added; the edit_udid extra, if
        // present, is forwarded and this screen closes with the same code.
        if (requestCode == 1000 && resultCode == 1001) {//添加成功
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
        // The superclass finishes the activity; leftToRight then applies the exit transition.
        super.onBackPressed();
        leftToRight();
    }
}
