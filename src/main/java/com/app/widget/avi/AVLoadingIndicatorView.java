/*
 * Draws three dots side by side, each pulsing in size through its own repeating animator, with
 * staggered start delays so the pulse travels across the row. Animation runs only after show and
 * only while the view is attached. Detaching cancels the animators and resets the scales, and
 * reattaching restarts them if show was called. Each frame checks the indicator name and draws
 * nothing unless it ends with BallPulseIndicator.
 */
package com.app.widget.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载指示：一排三个轮流缩放的圆点（BallPulseIndicator，这里唯一的指示样式），show 显示并开始动画。
 */
public class AVLoadingIndicatorView extends View {
    private static final long PULSE_MS = 750;
    /**
     * A start delay applies only before the first cycle. Every cycle lasts the same time, so the
     * phase offset persists.
     */
    private static final long[] DELAYS = {120, 240, 360};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Current scale of each dot, written by the animators and read by onDraw.
     */
    private final float[] scales = {1f, 1f, 1f};
    private final ValueAnimator[] animators = new ValueAnimator[3];
    private String indicatorName = "BallPulseIndicator";
    /**
     * Records that show was called, so onAttachedToWindow can resume the animation.
     */
    private boolean shown;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    /** 指示样式的名字；只认识 BallPulseIndicator，别的名字什么也不画 */
    public void setIndicator(String name) {
        indicatorName = name;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** 显示并开始动画 */
    public void show() {
        shown = true;
        setVisibility(VISIBLE);
        startAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shown) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is 48dp by 16dp when the parent leaves it open.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // endsWith accepts both the bare name and a package-qualified name.
        if (indicatorName == null || !indicatorName.endsWith("BallPulseIndicator")) {
            return;
        }
        float spacing = 4;
        // Spacing is 4 raw pixels. The radius must fit three diameters plus gaps in the shorter
        // side, then in the width. At density 2 (96 × 32 px) this gives min(4, 13.3) = 4.
        float radius = (Math.min(getWidth(), getHeight()) - 2 * spacing) / 6;
        radius = Math.min(radius, (getWidth() - 4 * spacing) / 6);
        float cy = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            // Centres sit one diameter plus a gap apart around the middle: 36, 48 and 60 px in
            // that example.
            float cx = getWidth() / 2f + (i - 1) * (2 * radius + spacing);
            canvas.save();
            canvas.translate(cx, cy);
            // Scaling after translating to the centre shrinks each dot about its own centre.
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    private void startAnimation() {
        for (int i = 0; i < 3; i++) {
            // isStarted is also true during the start delay, so a second show or attach does not
            // create duplicate animators.
            if (animators[i] != null && animators[i].isStarted()) {
                continue;
            }
            final int index = i;
            // Goes 1 → 0.3 → 1 in each cycle, so the dot is back at full size before the cycle
            // repeats.
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            animator.setDuration(PULSE_MS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(DELAYS[i]);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
            animators[i] = animator;
        }
    }

    private void stopAnimation() {
        for (int i = 0; i < 3; i++) {
            if (animators[i] != null) {
                animators[i].cancel();
                animators[i] = null;
            }
            // Resets each dot to full size, so the dots rest at normal size after detach.
            scales[i] = 1f;
        }
    }
}
