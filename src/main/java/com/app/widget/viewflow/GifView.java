/*
 * Draws the Movie frame for the time since startTime modulo the GIF's duration, and re-invalidates
 * each animation frame while playing, so the loop keeps running on its own. Pausing freezes
 * currentTime; resuming moves startTime back by that offset so playback continues from the same
 * frame. Measuring uses the movie's size plus padding, and drawing scales uniformly to fit the
 * content area and centres the result.
 */
package com.app.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放 GIF（android.graphics.Movie）：按时间循环画出各帧，缩放到视图里居中；暂停时停在当前帧。
 */
public class GifView extends View {
    /** 帧时长为 0 的 GIF 按这个时长循环 */
    private static final int DEFAULT_DURATION_MS = 1000;

    private Movie movie;
    private boolean paused;
    /**
     * Uptime at which frame 0 of the current loop would have been shown.
     */
    private long startTime;
    /**
     * Position in ms within the loop; it is kept while paused.
     */
    private int currentTime;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie 只能画在软件画布上
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** 换一个 GIF，从第一帧开始；null 时什么也不画 */
    public void setMovie(Movie movie) {
        this.movie = movie;
        currentTime = 0;
        // uptimeMillis does not jump when the wall clock changes.
        startTime = SystemClock.uptimeMillis();
        // A new layout is requested because the measured size depends on the movie's dimensions.
        requestLayout();
        invalidate();
    }

    /** 正在播放（没有暂停） */
    public boolean isPlaying() {
        return !paused;
    }

    /** 暂停时停在当前帧，继续时从这一帧接着播 */
    public void setPaused(boolean paused) {
        // Repeated calls with the same value return here, so startTime is not shifted twice.
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (!paused) {
            // Paused at 400ms and resumed at uptime 10000, startTime becomes 9600, so the next
            // frame is computed as 400ms in.
            startTime = SystemClock.uptimeMillis() - currentTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = movie.width() + getPaddingLeft() + getPaddingRight();
        int height = movie.height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width or height would make the scale below divide by zero.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        if (!paused) {
            int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION_MS;
            // With an 800ms duration and 2000ms elapsed, 2000 % 800 = 400, which is 400ms into the
            // third loop.
            currentTime = (int) ((SystemClock.uptimeMillis() - startTime) % duration);
        }
        movie.setTime(currentTime);

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fit-inside scale: a 100x50 GIF in a 300x300 content area gives min(3, 6) = 3 and is
        // drawn at 300x150.
        float scale = Math.min((float) contentWidth / movie.width(), (float) contentHeight / movie.height());
        float left = getPaddingLeft() + (contentWidth - movie.width() * scale) / 2;
        // Centres the leftover space: in that example top is paddingTop + (300 - 150) / 2 = 75.
        float top = getPaddingTop() + (contentHeight - movie.height() * scale) / 2;
        // save and restore confine the translate and scale to the movie draw.
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        if (!paused) {
            // Schedules the next frame only while playing; setPaused(false) invalidates to restart
            // the cycle.
            postInvalidateOnAnimation();
        }
    }
}
