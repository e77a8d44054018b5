/*
 * Mirrors MediaPlayer's completion, error, info and buffering callbacks, whose boolean results
 * follow MediaPlayer's rule that true means handled, and adds one method for resetting the UI.
 */
package com.yy.listener;

import android.media.MediaPlayer;

/**
 * 播放声音的监听：MediaPlayerActivity 把播放器的回调转给它（setPlaySoundListener）。
 */
public interface ResponseListener {
    void onCompletion(MediaPlayer mp);

    boolean onError(MediaPlayer mp, int what, int extra);

    boolean onInfo(MediaPlayer mp, int what, int extra);

    void onBufferingUpdate(MediaPlayer mp, int percent);

    /** 播放被页面中断（离开页面、播放失败），界面回到未播放的样子 */
    void rebackDefaultStatus();
}
