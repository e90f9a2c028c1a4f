/*
 * Stand-in for the maker's ring player service (com.unisound.unikar.karlibrary.service.
 * MusicPlayService), which is not served: a started and bound service that plays an address with
 * the platform's MediaPlayer.
 */
package com.unisound.unikar.karlibrary.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

public class MusicPlayService extends Service {

    public class MusicBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    private final MusicBinder binder = new MusicBinder();
    private MediaPlayer player;
    private boolean playOne;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** true: each address is played once; false: it loops until stopped. */
    public void setPlay_one_flag(boolean playOne) {
        this.playOne = playOne;
    }

    public void playMusic(String url) {
        stop();
        player = new MediaPlayer();
        player.setLooping(!playOne);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
