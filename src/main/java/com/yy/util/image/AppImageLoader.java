package com.yy.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.cache.ImagePool;

/**
 * 应用的图片加载器（YYApplication.getImageLoader()）：Volley 下载，ImagePool 做内存缓存；
 * round 为 true 时图片裁成圆形，给了圆角半径时裁成圆角矩形（处理过的图片也进缓存）。
 */
public class AppImageLoader extends ImageLoader {
    private final ImagePool pool;
    private final float density;

    public AppImageLoader(RequestQueue queue, ImagePool pool, float density) {
        super(queue, pool);
        this.pool = pool;
        this.density = density;
    }

    public void loadImage(String url, ImageListener listener) {
        get(url, listener);
    }

    /** 图片不大于 maxWidth × maxHeight（0 为原大小），round 时裁成圆形 */
    public void loadImage(String url, ImageListener listener, int maxWidth, int maxHeight, boolean round) {
        loadImage(url, listener, maxWidth, maxHeight, round, 0);
    }

    /** round 时裁成圆角半径为 radius（dp）的圆角矩形，radius 为 0 时裁成圆形 */
    public void loadImage(String url, ImageListener listener, int maxWidth, int maxHeight, boolean round, float radius) {
        if (!round) {
            get(url, listener, maxWidth, maxHeight);
        } else {
            get(url, new RoundListener(listener, radius * density, maxWidth, maxHeight), maxWidth, maxHeight);
        }
    }

    /** 先把图片裁圆再交给原来的监听 */
    private class RoundListener implements ImageListener {
        private final ImageListener listener;
        private final float radius;
        private final String keyPrefix;

        RoundListener(ImageListener listener, float radius, int maxWidth, int maxHeight) {
            this.listener = listener;
            this.radius = radius;
            this.keyPrefix = "#round" + radius + "#" + maxWidth + "x" + maxHeight + "#";
        }

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            Bitmap bitmap = response.getBitmap();
            if (bitmap == null) {
                listener.onResponse(response, isImmediate);
                return;
            }
            String key = keyPrefix + response.getRequestUrl();
            Bitmap rounded = pool.getBitmap(key);
            if (rounded == null) {
                rounded = round(bitmap, radius);
                pool.putBitmap(key, rounded);
            }
            listener.onResponse(new ImageContainer(rounded, response.getRequestUrl(), null, null), isImmediate);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            listener.onErrorResponse(error);
        }
    }

    /** radius 为 0：取中间的正方形裁成圆；否则整张图裁成圆角 */
    private static Bitmap round(Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int left = 0;
        int top = 0;
        if (radius <= 0) {
            int side = Math.min(width, height);
            left = (width - side) / 2;
            top = (height - side) / 2;
            width = side;
            height = side;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-left, -top);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        RectF rect = new RectF(0, 0, width, height);
        if (radius <= 0) {
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        return output;
    }
}
