/*
 * Adds one-at-a-time sound playback to an activity. A single MediaPlayer is created on the first
 * play and then reused: play resets it, sets the new source, prepares it asynchronously and starts
 * it once prepared. The player's callbacks are forwarded to playSoundListener. Without a listener,
 * completion just resets the player. onPause stops playback or hands it to the listener, and
 * onDestroy releases the player. The class also reads the SIM operator on create, opens web pages
 * and shows a single group chat notice dialog.
 */
package com.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.app.R;
import com.app.ui.activity.WebViewActivity;
import com.yy.listener.ResponseListener;

/**
 * 能播放声音的页面：一次播放一个语音文件或网址，播放器的回调转给 setPlaySoundListener 设置的监听。
 */
public class MediaPlayerActivity extends YYBaseActivity {
    /** 手机卡的运营商（MCC+MNC，如 46000），支付时交给支付 SDK */
    protected String operator;
    /**
     * null until the first play and again after release. Its listeners are set only once, when it
     * is created.
     */
    private MediaPlayer mediaPlayer;
    private ResponseListener playSoundListener;
    private AlertDialog groupChatNoticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // null if the telephony service is missing. getSimOperator itself may return an empty
        // string, for example when there is no SIM.
        operator = tm != null ? tm.getSimOperator() : null;
    }

    public void setPlaySoundListener(ResponseListener listener) {
        this.playSoundListener = listener;
    }

    /** 播放本地文件或网址；正在播放的先停下 */
    public void play(String path) {
        // Resets the player to the idle state. setDataSource is only allowed in that state, so a
        // second play would fail without this step.
        stop();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playSoundListener != null) {
                        // With a listener, stopping is left to the listener, and the player stays
                        // in its completed state.
                        playSoundListener.onCompletion(mp);
                    } else {
                        stop();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false, which also happens when there is no listener, makes
                    // MediaPlayer call onCompletion next. Without a listener that resets the
                    // player.
                    return playSoundListener != null && playSoundListener.onError(mp, what, extra);
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return playSoundListener != null && playSoundListener.onInfo(mp, what, extra);
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (playSoundListener != null) {
                        playSoundListener.onBufferingUpdate(mp, percent);
                    }
                }
            });
        }
        try {
            mediaPlayer.setDataSource(path);
            // Prepares asynchronously so that network addresses do not block the main thread.
            // Playback starts in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // 打不开的文件或网址：播放器不会再回调，由监听把界面复原
            mediaPlayer.reset();
            if (playSoundListener != null) {
                playSoundListener.rebackDefaultStatus();
            }
        }
    }

    /** 停止播放；播放器留着给下一次 play */
    public void stop() {
        if (mediaPlayer != null) {
            // reset, not release, so the player and its listeners are kept.
            mediaPlayer.reset();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** 释放播放器；之后的 play 会新建一个 */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Set to null so that the next play builds a new player with fresh listeners.
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only acts while sound is playing. With a listener present, this code does not stop the
        // player and leaves that to rebackDefaultStatus.
        if (isPlaying()) {
            if (playSoundListener != null) {
                playSoundListener.rebackDefaultStatus();
            } else {
                stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources when the activity goes away.
        release();
    }

    /** 以弹层方式打开网页：地址、标题和页面上的两段文字交给网页页面 */
    public void showWebViewDialogActivity(String url, String title, String txt1, String txt2) {
        // Starts WebViewActivity as a normal activity. The extras keys url, title, txt1 and txt2
        // must match what that activity reads.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("txt1", txt1);
        intent.putExtra("txt2", txt2);
        startActivity(intent);
    }

    /** 群聊申请的通知：显示主题标题；同一时间只显示一个 */
    public void showGroupChatNoticeDialog(String themeId, String themeTitle) {
        // Does nothing while the activity is finishing, or while an earlier notice is still
        // showing.
        if (isFinishing() || (groupChatNoticeDialog != null && groupChatNoticeDialog.isShowing())) {
            return;
        }
        // The message is built from themeTitle. The OK button has no listener, so it just closes
        // the dialog.
        groupChatNoticeDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.group_chat_notice_title)
                .setMessage(getString(R.string.group_chat_notice_format, themeTitle))
                .setPositiveButton(R.string.common_dialog_ok, null)
                .show();
    }
}
