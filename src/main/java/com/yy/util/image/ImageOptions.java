/*
 * Volley image listener bound to one ImageView. A response for the URL the view expects sets the
 * bitmap, rescaled if a size was given; a null bitmap shows the loading image, and an error shows
 * the failure image. When the view's tag is a String, it names the expected URL, so a recycled
 * list row ignores responses for its old image.
 */
package com.yy.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 把加载到的图片放进 ImageView 的监听：加载中显示 loading 图，失败显示 failure 图（可为 null），
 * 可以把图片缩放到给定大小。ImageView 的 tag 是另一个地址时（列表行已换了图片）不放。
 */
public class ImageOptions implements ImageLoader.ImageListener {
    private final ImageView view;
    private final Bitmap loading;
    private final Bitmap failure;
    private final int width;
    private final int height;

    private ImageOptions(ImageView view, Bitmap loading, Bitmap failure, int width, int height) {
        this.view = view;
        this.loading = loading;
        this.failure = failure;
        this.width = width;
        this.height = height;
    }

    public static ImageOptions build(ImageView view) {
        return new ImageOptions(view, null, null, 0, 0);
    }

    public static ImageOptions build(ImageView view, Bitmap loading, Bitmap failure) {
        return new ImageOptions(view, loading, failure, 0, 0);
    }

    /** 图片缩放成 width × height 像素再放进去 */
    public static ImageOptions forViewWithSize(ImageView view, int width, int height) {
        return new ImageOptions(view, null, null, width, height);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Checked first, so a response for another URL changes nothing, not even the placeholder.
        if (!expects(response.getRequestUrl())) {
            return;
        }
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            if (width > 0 && height > 0) {
                // Scales to exactly width x height, ignoring aspect ratio, and makes a new bitmap
                // on every response.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            view.setImageBitmap(bitmap);
        } else if (loading != null) {
            view.setImageBitmap(loading);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (failure != null) {
            view.setImageBitmap(failure);
        }
    }

    /** 调用方把要显示的地址放在 tag 里时，只放这个地址的图片 */
    private boolean expects(String url) {
        Object tag = view.getTag();
        // A tag that is not a String, or no tag, accepts every URL.
        return !(tag instanceof String) || tag.equals(url);
    }
}
