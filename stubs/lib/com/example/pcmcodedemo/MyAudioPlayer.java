/*
 * Stand-in for com.example.pcmcodedemo.MyAudioPlayer (the maker's pcmcodedemo library is not served):
 * plays PCM through an AudioTrack on a thread of its own, posts its state to the handler
 * (what = MSG_PLAY_STATE, obj = Integer state) and tells the PlayComplete listener when all was played.
 */
package com.example.pcmcodedemo;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

public class MyAudioPlayer {

    public static final int MSG_PLAY_STATE = 16;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_ERROR = 3;

    private final Handler handler;
    private AudioParam audioParam;
    private PlayComplete playComplete;
    private byte[] data;
    private AudioTrack audioTrack;
    private volatile boolean released;

    public MyAudioPlayer(Handler handler) {
        this.handler = handler;
    }

    public void setAudioParam(AudioParam audioParam) {
        this.audioParam = audioParam;
    }

    public void setPlayCompleteListener(PlayComplete playComplete) {
        this.playComplete = playComplete;
    }

    public void setDataSource(byte[] data) {
        this.data = data;
    }

    public void prepare() {
        int minSize = AudioTrack.getMinBufferSize(audioParam.getmSampleRate(), audioParam.getmChannel(), audioParam.getmSampleBit());
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioParam.getmSampleRate(), audioParam.getmChannel(),
                audioParam.getmSampleBit(), Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
    }

    public void play() {
        final AudioTrack track = audioTrack;
        final byte[] pcm = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    track.play();
                    post(STATE_PLAYING);
                    for (int at = 0; at < pcm.length && !released; ) {
                        int written = track.write(pcm, at, Math.min(4096, pcm.length - at));
                        if (written <= 0) {
                            post(STATE_ERROR);
                            return;
                        }
                        at += written;
                    }
                    track.stop();
                } catch (IllegalStateException e) {
                    post(STATE_ERROR);
                    return;
                }
                if (!released) {
                    post(STATE_COMPLETE);
                    if (playComplete != null) {
                        playComplete.onPlayComplete();
                    }
                }
            }
        }, "MyAudioPlayer").start();
    }

    private void post(int state) {
        handler.obtainMessage(MSG_PLAY_STATE, Integer.valueOf(state)).sendToTarget();
    }

    public void release() {
        released = true;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
