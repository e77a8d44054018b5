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
    /**
     * 下一次 tick 的预定时刻。tick 按它报剩余时间并按它排下一次：主线程忙（如正在绘制一帧）使 tick
     * 晚到几毫秒时，按整秒判断的调用方不会少掉一秒。
     */
    private long mNextTickTime;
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
            long now = SystemClock.elapsedRealtime();
            if (mStopTimeInFuture - now <= 0) {
                mRunning = false;
                onFinish();
                return;
            }
            while (mNextTickTime + mCountdownInterval <= now) {
                mNextTickTime += mCountdownInterval;
            }
            long millisLeft = mStopTimeInFuture - mNextTickTime;
            if (millisLeft < mCountdownInterval) {
                // 不足一个间隔：不再 tick，到点结束
                sendMessageDelayed(obtainMessage(MSG_TICK), mStopTimeInFuture - now);
                return;
            }
            onTick(millisLeft);
            if (!mRunning || mPause) {
                return;
            }
            mNextTickTime += mCountdownInterval;
            sendMessageDelayed(obtainMessage(MSG_TICK), Math.max(0, mNextTickTime - SystemClock.elapsedRealtime()));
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
        mNextTickTime = SystemClock.elapsedRealtime();
        mStopTimeInFuture = mNextTickTime + mMillisInFuture;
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
        mNextTickTime = SystemClock.elapsedRealtime();
        mStopTimeInFuture = mNextTickTime + mPauseTimeRemaining;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TICK));
    }

    /** 已开始且未结束、未取消（暂停中也算） */
    public boolean isRunning() {
        return mRunning;
    }
}
