/*
 * Draws a faint full ring and, over it, a round-capped arc whose sweep is progress as a share of
 * max, starting at the top and running clockwise. Each setter only stores its value and calls
 * invalidate, so onDraw reads both values and recomputes the arc on every frame.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：浅色底环上从 12 点钟方向顺时针画出 progress / max 的一段弧。
 */
public class RoundProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke width is 4dp converted to pixels. Both paints share it, so the arc lies exactly
        // on the ring.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#66ffffff"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#ff5a7d"));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke, because the stroke is centred on the oval's edge;
        // this keeps it inside the padded area. A non-square view gives an ellipse.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        if (max > 0) {
            // Progress is clamped to 0..max: max 100 and progress 25 give a 90° sweep, and 150
            // gives a full circle. When max ≤ 0 the arc is skipped, which avoids dividing by zero.
            float sweep = 360f * Math.max(0, Math.min(progress, max)) / max;
            // -90° puts the start of the arc at 12 o'clock.
            canvas.drawArc(oval, -90, sweep, false, progressPaint);
        }
    }
}
