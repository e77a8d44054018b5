/*
 * ExpandableSelector calls this only while expanded, passing the tapped button's index and view.
 */
package com.app.widget.expandableselector;

import android.view.View;

/**
 * 展开后点了某个按钮：position 是按钮的位置（0 是展开 / 收起的那个）。
 */
public interface ExpandableItemClickListener {
    void onExpandableItemClickListener(int position, View item);
}
