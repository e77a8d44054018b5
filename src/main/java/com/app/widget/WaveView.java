/*
 * Paints two sine waves clipped to a heart outline, or to the whole view when no shape is set,
 * then optionally strokes the outline. The outline path is rebuilt whenever the size, the shape or
 * the border width changes. Water level, amplitude and horizontal shift are plain ratios set by an
 * animator helper; each setter invalidates, and onDraw turns the ratios into pixels at the current
 * size.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波：形状（心形）里画前后两层正弦波，水位、振幅和波的横移由 WaveAnimHelper 推动；外面描一圈边。
 */
public class WaveView extends View {
    /** 水波的外形；没设置时铺满整个视图 */
    public enum ShapeType {
        HEART
    }

    /**
     * Horizontal distance between sampled wave points. A smaller step gives a smoother curve but
     * builds longer paths.
     */
    private static final float STEP_PX = 4;

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shapePath = new Path();
    private final Path wavePath = new Path();
    /**
     * Null means a rectangular outline.
     */
    private ShapeType shapeType;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;
    private float waveShiftRatio;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        behindPaint.setColor(Color.parseColor("#28ffffff"));
        frontPaint.setColor(Color.parseColor("#3cffffff"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0);
    }

    /** 边框宽度（像素）和颜色，宽度 0 不画边 */
    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        // The outline is rebuilt because it is inset by half the stroke width.
        buildShape();
        invalidate();
    }

    public void setShapeType(ShapeType type) {
        this.shapeType = type;
        buildShape();
        invalidate();
    }

    /** 后层和前层波的颜色 */
    public void setWaveColor(int behindColor, int frontColor) {
        behindPaint.setColor(behindColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    /** 水位：0 见底，1 满 */
    void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    /** 振幅，占高度的比例 */
    void setAmplitudeRatio(float ratio) {
        amplitudeRatio = ratio;
        invalidate();
    }

    /** 波的横移，0 到 1 为一个波长 */
    void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildShape();
    }

    /** 心形：x = 16 sin³t，y = 13 cos t − 5 cos 2t − 2 cos 3t − cos 4t，缩放到视图里（留出边框） */
    private void buildShape() {
        shapePath.reset();
        // A half-stroke inset keeps the centred border stroke inside the view.
        float inset = borderPaint.getStrokeWidth() / 2;
        float left = inset;
        float top = inset;
        float width = getWidth() - 2 * inset;
        float height = getHeight() - 2 * inset;
        // The path stays empty before layout or when the border is wider than the view; clipping
        // to an empty path hides the waves.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (shapeType != ShapeType.HEART) {
            shapePath.addRect(left, top, left + width, top + height, Path.Direction.CW);
            return;
        }
        // y 的范围约为 -17 到 12
        float minY = -17f;
        float maxY = 12f;
        // Takes 121 samples from t = 0 to 2π; the last one repeats the first point.
        for (int i = 0; i <= 120; i++) {
            double t = 2 * Math.PI * i / 120;
            double x = 16 * Math.pow(Math.sin(t), 3);
            double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
            // x spans -16..16 and is mapped onto the width.
            float px = left + (float) ((x + 16) / 32 * width);
            // y is flipped so that larger values sit higher. t = 0 gives y = 5, the top dip, at
            // 7/29 of the height; t = π gives y = -17, the bottom tip, on the bottom edge.
            float py = top + (float) ((maxY - y) / (maxY - minY) * height);
            if (i == 0) {
                shapePath.moveTo(px, py);
            } else {
                shapePath.lineTo(px, py);
            }
        }
        shapePath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        canvas.save();
        // The clip keeps both waves inside the outline. The border is drawn after restore, so it
        // is not clipped.
        canvas.clipPath(shapePath);
        // A quarter-wavelength offset keeps the back wave visibly out of step with the front one.
        drawWave(canvas, behindPaint, waveShiftRatio + 0.25f);
        drawWave(canvas, frontPaint, waveShiftRatio);
        canvas.restore();
        if (borderPaint.getStrokeWidth() > 0) {
            canvas.drawPath(shapePath, borderPaint);
        }
    }

    /** 一层波：水面在 (1 - 水位) 的高度，一个视图宽为一个波长 */
    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int w = getWidth();
        int h = getHeight();
        // Height 200, level 0.5 and amplitude 0.05 put the surface at y 100, with crests and
        // troughs at 90 and 110.
        float surface = h * (1 - waterLevelRatio);
        float amplitude = h * amplitudeRatio;
        wavePath.reset();
        wavePath.moveTo(0, h);
        // Runs one step past the right edge, so the last segment reaches it at any width. The path
        // then drops to the bottom and closes along it.
        for (float x = 0; x <= w + STEP_PX; x += STEP_PX) {
            double angle = 2 * Math.PI * (x / w + shift);
            wavePath.lineTo(x, surface + (float) (amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(w + STEP_PX, h);
        wavePath.close();
        canvas.drawPath(wavePath, paint);
    }
}
