package com.yy.listener;

import android.media.MediaPlayer;

/**
 * 语音播放的监听（不是网络回调）：MediaPlayerActivity 把播放器的回调转给它，
 * rebackDefaultStatus 让界面回到未播放的样子。
 */
public interface ResponseListener {
    void onCompletion(MediaPlayer mp);

    boolean onError(MediaPlayer mp, int what, int extra);

    boolean onInfo(MediaPlayer mp, int what, int extra);

    void onBufferingUpdate(MediaPlayer mp, int percent);

    void rebackDefaultStatus();
}
