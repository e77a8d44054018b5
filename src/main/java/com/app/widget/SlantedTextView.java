/*
 * Draws a 45° band across the top-right square of the view and writes the label centred on the
 * band's middle line, rotated to run along it. The geometry is recomputed from the current size on
 * every draw. setLabel only stores the text (null becomes empty) and invalidates.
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
 * 右上角的斜角标签：一条 45° 斜带，带上写着标签文字（如 "已领取"）。
 */
public class SlantedTextView extends View {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    private String label = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlantedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bandPaint.setColor(Color.parseColor("#ff5a5f"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Sized at 10sp, so the text follows the user's font scale.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLabel(String text) {
        this.label = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float size = Math.min(w, h);
        // 斜带宽度约为边长的 0.3，从上边到右边
        float bandWidth = size * 0.3f;
        band.reset();
        band.moveTo(w - size, 0);
        // Horizontal offsets are bandWidth × 1.414 (√2), which makes the band's perpendicular
        // width equal to bandWidth. With size 100, bandWidth is 30 and the top edge spans 42.4 px.
        band.lineTo(w - size + bandWidth * 1.414f, 0);
        band.lineTo(w, size - bandWidth * 1.414f);
        band.lineTo(w, size);
        band.close();
        canvas.drawPath(band, bandPaint);

        // 文字沿斜带中线，旋转 45°
        float cx = w - size / 2 + bandWidth * 0.354f;
        float cy = size / 2 - bandWidth * 0.354f;
        canvas.save();
        canvas.rotate(45, cx, cy);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting the average of ascent and descent puts the text's vertical centre, rather
        // than its baseline, on the centre line.
        canvas.drawText(label, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        canvas.restore();
    }
}
