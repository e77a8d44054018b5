package com.app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 可暂停的倒计时：onTick / onFinish 在主线程回调；pause 记下剩余时间，resume 从剩余时间接着走。
 * cancel 或结束后可以再次 start；已结束或已取消的计时器 pause / resume 什么也不做。
 */
public abstract class PausableCountDownTimer {
    private static final int MSG_TICK = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private long mPauseTimeRemaining;
    private boolean mRunning;
    /** 暂停中 */
    public boolean mPause;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!mRunning || mPause) {
                return;
            }
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                mRunning = false;
                onFinish();
            } else if (millisLeft < mCountdownInterval) {
                // 不足一个间隔：不再 tick，到点结束
                sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
            } else {
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                if (!mRunning || mPause) {
                    return;
                }
                long delay = tickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                while (delay < 0) {
                    delay += mCountdownInterval;
                }
                sendMessageDelayed(obtainMessage(MSG_TICK), delay);
            }
        }
    };

    public PausableCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** 从头开始倒计时（正在走的会重新开始） */
    public void start() {
        mHandler.removeMessages(MSG_TICK);
        mPause = false;
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TICK));
    }

    public void cancel() {
        mHandler.removeMessages(MSG_TICK);
        mRunning = false;
        mPause = false;
    }

    public void pause() {
        if (!mRunning || mPause) {
            return;
        }
        mPauseTimeRemaining = mStopTimeInFuture - SystemClock.elapsedRealtime();
        mPause = true;
        mHandler.removeMessages(MSG_TICK);
    }

    public void resume() {
        if (!mRunning || !mPause) {
            return;
        }
        mPause = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mPauseTimeRemaining;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TICK));
    }

    /** 已开始且未结束、未取消（暂停中也算） */
    public boolean isRunning() {
        return mRunning;
    }
}
