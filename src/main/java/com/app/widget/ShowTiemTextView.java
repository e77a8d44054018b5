/*
 * Counts down whole seconds from the value given to setTime, shows the remainder as text and
 * reports it to an optional listener on each tick. start records a start time and schedules a
 * Runnable on a main-thread Handler. Each run recomputes the remainder from elapsed clock time
 * rather than decrementing a counter, and reschedules itself until the remainder reaches zero.
 */
package com.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时文字：从 setTime 给的秒数每秒减一，显示剩余秒数（如 "120s"），
 * 每秒把剩余秒数交给 RemainingTimeListener，到 0 停止。
 */
public class ShowTiemTextView extends TextView {
    /**
     * Uses the main looper, so the tick runs on the UI thread, where setText is allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long time;
    private long startTime;
    private RemainingTimeListener remainingTimeListener;

    /** 每秒回调剩余秒数，≤ 0 时是最后一次 */
    public interface RemainingTimeListener {
        void onCallBack(long remainingTime);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // Integer division floors the elapsed milliseconds: time 120 with 1003 ms elapsed
            // gives 119. Because time is read on every run, calling setTime mid-countdown changes
            // the remainder at the next tick.
            long remaining = time - elapsed / 1000;
            setText(Math.max(remaining, 0) + "s");
            if (remainingTimeListener != null) {
                remainingTimeListener.onCallBack(remaining);
            }
            if (remaining > 0) {
                // Delays until the next whole second since start (997 ms in that example), so late
                // ticks do not add up to drift.
                handler.postDelayed(this, 1000 - elapsed % 1000);
            }
        }
    };

    public ShowTiemTextView(Context context) {
        super(context);
    }

    public ShowTiemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowTiemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 倒计时的秒数 */
    public void setTime(long seconds) {
        this.time = seconds;
    }

    public void setRemainingTimeListener(RemainingTimeListener listener) {
        this.remainingTimeListener = listener;
    }

    /** 从 setTime 的秒数开始倒数（正在倒数的重新开始） */
    public void start() {
        // Removes any pending tick, so a restart never runs two countdowns at once.
        handler.removeCallbacks(tick);
        startTime = SystemClock.elapsedRealtime();
        if (time > 0) {
            setText(time + "s");
            handler.postDelayed(tick, 1000);
        } else {
            // With no time left, runs a single tick now. It shows "0s", reports the value (zero or
            // negative) and does not reschedule.
            tick.run();
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
