package com.yy.common.listener;

import android.media.MediaPlayer;

/**
 * 播放结束的回调。
 */
public interface OnCompletionListener {
    void onCompletion(MediaPlayer mp);
}
