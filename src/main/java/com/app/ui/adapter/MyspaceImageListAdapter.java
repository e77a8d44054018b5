/*
 * Shows an album strip in a RecyclerView using its own copy of the image list. The constructor and
 * addListImage append the given images, and clearData empties only this copy. Each row shows the
 * thumbnail url, or the full image url when there is no thumbnail. Taps come through
 * BaseRecyclerAdapter.
 */
package com.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.R;
import com.app.model.Image;
import com.app.ui.adapter.viewholder.BaseViewHolder;
import com.yy.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的空间”的相册横条：每张照片显示缩略图（没有缩略图时显示原图），点一张报它的位置。
 * 适配器用自己的一份列表，clearData 不会清空调用方的列表。
 */
public class MyspaceImageListAdapter extends BaseRecyclerAdapter {
    private final List<Image> listImage = new ArrayList<Image>();
    private final Context context;

    public MyspaceImageListAdapter(List<Image> images, Context context) {
        this.context = context;
        addListImage(images);
    }

    /**
     * Neither this nor addListImage notifies the RecyclerView, so the caller must follow a change
     * with a notify call.
     */
    public void clearData() {
        listImage.clear();
    }

    public void addListImage(List<Image> images) {
        // A null list adds nothing.
        if (images != null) {
            listImage.addAll(images);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.myspace_image_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Sets up the tap listener before the image is bound.
        super.onBindViewHolder(holder, position);
        Image image = listImage.get(position);
        // A null entry gives a null url and so the default photo. An entry whose thumbnail is
        // empty uses its full image url.
        String url = image == null ? null : image.getThumbnailUrl();
        if (image != null && StringUtils.isEmpty(url)) {
            url = image.getImageUrl();
        }
        ((ImageHolder) holder).show(url);
    }

    @Override
    public int getItemCount() {
        return listImage.size();
    }

    private static class ImageHolder extends BaseViewHolder {
        private final ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.myspace_image);
        }

        void show(String url) {
            showImage(imageView, url);
        }
    }
}
