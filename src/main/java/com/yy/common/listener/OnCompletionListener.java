/*
 * Receives the MediaPlayer that has finished playing.
 */
package com.yy.common.listener;

import android.media.MediaPlayer;

/**
 * 语音播放完成的回调。
 */
public interface OnCompletionListener {
    void onCompletion(MediaPlayer mp);
}
