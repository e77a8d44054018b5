/*
 * Plays one audio source at a time. Each play call creates a MediaPlayer, which starts once
 * asynchronous preparation finishes and is released by stop or when playback ends. The player
 * field doubles as the busy flag: it is non-null from play until completion or stop.
 */
package com.yy.util;

import android.media.MediaPlayer;

import com.yy.common.listener.OnCompletionListener;

import java.io.IOException;

/**
 * 语音播放：播放一个文件或网址，一次一段；放完（或出错）时回调 OnCompletionListener，stop 不回调。
 */
public class VoicePlayer {
    private MediaPlayer player;
    private OnCompletionListener listener;

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.listener = listener;
    }

    public void play(String url) {
        stop();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // 没有设置出错回调：出错时 MediaPlayer 也回调这里
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared before the listener runs, so isPlaying already reports false inside the
                // callback, and a play call made from the listener builds a new player without
                // releasing this one twice; mp is released afterwards.
                player = null;
                if (listener != null) {
                    listener.onCompletion(mp);
                }
                mp.release();
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            if (Logger.DEBUG) {
                Logger.warn("VoicePlayer " + url + ": " + e);
            }
            // A bad source releases the player at once, and no completion is reported for it.
            stop();
        }
    }

    /** 正在准备或播放 */
    public boolean isPlaying() {
        return player != null;
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
