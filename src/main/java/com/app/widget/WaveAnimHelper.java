/*
 * Drives a WaveView with value animators. One shifts the wave horizontally in a loop, one swings
 * the amplitude back and forth, and an optional one swings the water level. setWaterLevel replaces
 * any level movement with a single eased change. Settings are read only when start builds the
 * animators, so changes apply from the next start. Detaching the view from its window cancels
 * every animator, and reattaching does not restart them, so start must be called again.
 */
package com.app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 推动 WaveView 的动画：波不停横移，振幅在范围里起伏，水位在范围里涨落，或由 setWaterLevel 升到给定的水位。
 * 视图离开窗口时动画停止。
 */
public class WaveAnimHelper {
    /**
     * Duration of a setWaterLevel transition, independent of setDuration.
     */
    private static final long LEVEL_CHANGE_MS = 1000;

    private final WaveView waveView;
    /**
     * Shift and amplitude animators from the last start. The level animator is kept apart so that
     * setWaterLevel can replace it alone.
     */
    private final List<Animator> animators = new ArrayList<Animator>();
    /**
     * Holds either the looping range animator or the latest one-shot change; null after cancel.
     */
    private ValueAnimator levelAnimator;
    private float minAmplitude = 0.0001f;
    private float maxAmplitude = 0.05f;
    private float minLevel = 0.5f;
    private float maxLevel = 0.5f;
    private long duration = 2000;

    public WaveAnimHelper(WaveView view) {
        this.waveView = view;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops the animators so they do not keep invalidating a view that is no longer in
                // a window.
                cancel();
            }
        });
    }

    /** 振幅范围（占高度的比例） */
    public void setAmplitude(float min, float max) {
        minAmplitude = min;
        maxAmplitude = max;
    }

    /** 波横移一个波长的时间，振幅起伏一次也用这个时间 */
    public void setDuration(long ms) {
        duration = ms;
    }

    /** 水位涨落的范围；两个值相等时水位不动 */
    public void setLevelRange(float min, float max) {
        minLevel = min;
        maxLevel = max;
    }

    public void start() {
        // Cancels and forgets the previous run, so repeated starts do not stack animators.
        cancel();
        // Sets the level directly, so a fixed range (min == max) still places the surface.
        waveView.setWaterLevelRatio(minLevel);

        // A linear 0..1 value, repeated in restart mode, matches the view's shift, where 1 is a
        // full wavelength, so the loop has no visible jump.
        ValueAnimator shift = ValueAnimator.ofFloat(0f, 1f);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setDuration(duration);
        shift.setInterpolator(new LinearInterpolator());
        shift.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
            }
        });
        animators.add(shift);

        ValueAnimator amplitude = ValueAnimator.ofFloat(minAmplitude, maxAmplitude);
        amplitude.setRepeatCount(ValueAnimator.INFINITE);
        // Reverse mode sweeps from min to max and back, so one full swell takes twice the
        // duration.
        amplitude.setRepeatMode(ValueAnimator.REVERSE);
        amplitude.setDuration(duration);
        amplitude.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setAmplitudeRatio((Float) animation.getAnimatedValue());
            }
        });
        animators.add(amplitude);

        if (minLevel != maxLevel) {
            levelAnimator = ValueAnimator.ofFloat(minLevel, maxLevel);
            levelAnimator.setRepeatCount(ValueAnimator.INFINITE);
            levelAnimator.setRepeatMode(ValueAnimator.REVERSE);
            levelAnimator.setDuration(duration);
            // Shares levelUpdate with setWaterLevel. It is started here rather than added to the
            // list, so that setWaterLevel can cancel it alone.
            levelAnimator.addUpdateListener(levelUpdate);
            levelAnimator.start();
        }
        for (Animator animator : animators) {
            animator.start();
        }
    }

    /** 水位平滑地升（降）到 level（0 到 1），涨落的范围不再起作用 */
    public void setWaterLevel(float level) {
        // Also cancels the looping range animation, so the level then stays at the new value.
        if (levelAnimator != null) {
            levelAnimator.cancel();
        }
        // Starts from the level currently drawn, so an interrupted change continues without a
        // jump.
        levelAnimator = ValueAnimator.ofFloat(waveView.getWaterLevelRatio(), level);
        levelAnimator.setDuration(LEVEL_CHANGE_MS);
        levelAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        levelAnimator.addUpdateListener(levelUpdate);
        levelAnimator.start();
    }

    private final ValueAnimator.AnimatorUpdateListener levelUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            waveView.setWaterLevelRatio((Float) animation.getAnimatedValue());
        }
    };

    private void cancel() {
        for (Animator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        if (levelAnimator != null) {
            levelAnimator.cancel();
            levelAnimator = null;
        }
    }
}
