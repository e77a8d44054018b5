/*
 * A ScrollView that adds no behaviour of its own. Its constructors only pass through to the
 * superclass, and it declares a listener interface for changes in scroll position.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 我的空间页的 ScrollView。OnScrollListener 是 MySpaceTabFragment 实现的滚动回调（空实现，没有人注册它）。
 */
public class ScrollViewExtend extends ScrollView {
    /** 滚动位置变化 */
    public interface OnScrollListener {
        /**
         * Receives the view, the new scroll offsets x and y, and the previous offsets.
         */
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
}
