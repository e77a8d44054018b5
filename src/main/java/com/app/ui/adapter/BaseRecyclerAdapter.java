/*
 * Base class for RecyclerView adapters that reports row taps to an optional ItemListener.
 * Subclasses get the click setup by calling super.onBindViewHolder.
 */
package com.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.ui.adapter.viewholder.listener.ItemListener;

/**
 * RecyclerView 适配器的基类：设置了 ItemListener 时，点一行就报那一行的位置。
 * 子类绑定数据时先调用 super.onBindViewHolder。
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemListener itemListener;

    public void setOnItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A listener set after rows were bound reaches only rows bound later.
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not at bind time, so it stays correct
                    // after inserts or removals. NO_POSITION, for a row being removed, is ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        itemListener.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
