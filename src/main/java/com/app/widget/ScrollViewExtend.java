package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能报告滚动位置的 ScrollView：每次滚动都告诉 OnScrollListener。
 */
public class ScrollViewExtend extends ScrollView {
    private OnScrollListener onScrollListener;

    /** 滚动位置变化 */
    public interface OnScrollListener {
        void onScrollChanged(ScrollViewExtend view, int x, int y, int oldx, int oldy);
    }

    public ScrollViewExtend(Context context) {
        super(context);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
