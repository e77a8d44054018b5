/*
 * ViewHolder base class whose static showImage loads a network image into an ImageView through the
 * application's Volley ImageLoader.
 */
package com.app.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.app.R;
import com.app.YYApplication;
import com.yy.util.text.StringUtils;

/**
 * 列表项的 ViewHolder 基类：可以把网络图片显示到一个 ImageView 上。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** 先显示默认图，再加载 url；这个 ImageView 上次还没加载完的请求取消掉，免得复用的行显示错图 */
    public static void showImage(ImageView view, String url) {
        // The pending ImageContainer is kept in the view's tag so that the next call for the same
        // view can cancel it.
        Object last = view.getTag();
        if (last instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) last).cancelRequest();
        }
        view.setTag(null);
        view.setImageResource(R.drawable.ui_photo_default);
        // An empty or null url leaves the default picture and no tag.
        if (!StringUtils.isEmpty(url)) {
            view.setTag(YYApplication.getInstance().getImageLoader().get(url,
                    ImageLoader.getImageListener(view, R.drawable.ui_photo_default, R.drawable.ui_photo_default)));
        }
    }
}
