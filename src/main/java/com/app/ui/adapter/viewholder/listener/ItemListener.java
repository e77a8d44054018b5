package com.app.ui.adapter.viewholder.listener;

import android.view.View;

/**
 * 列表项点击的回调。
 */
public interface ItemListener {
    void onItemClick(View item, int position);
}
