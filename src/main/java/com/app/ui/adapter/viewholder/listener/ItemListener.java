/*
 * Callback for a tapped list row, given the row view and its adapter position.
 */
package com.app.ui.adapter.viewholder.listener;

import android.view.View;

/**
 * 列表项点击。
 */
public interface ItemListener {
    void onItemClick(View item, int position);
}
