/*
 * Volley ImageLoader that downloads over HttpURLConnection into a disk cache under the app cache
 * directory and keeps decoded bitmaps in ImagePool. Plain loads go straight to Volley. Round loads
 * wrap the caller's listener in RoundListener, which crops the delivered bitmap once and caches
 * the result under a key holding the radius and size, so later responses reuse it. Radii are given
 * in dp and converted with the screen density read at construction.
 */
package com.yy.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;

import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.app.cache.ImagePool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用的图片加载器（YYApplication.getImageLoader()）：Volley 请求队列下载（磁盘缓存），ImagePool 做内存缓存；
 * round 为 true 时图片裁成圆形，给了圆角半径时裁成圆角矩形（处理过的图片也进缓存）。
 */
public class AppImageLoader extends ImageLoader {
    private final ImagePool pool;
    private final float density;

    public AppImageLoader(Context context) {
        this(newRequestQueue(context), ImagePool.getInstance(context), context.getResources().getDisplayMetrics().density);
    }

    private AppImageLoader(RequestQueue queue, ImagePool pool, float density) {
        // ImagePool serves as Volley's memory cache and is also kept here to store the cropped
        // bitmaps.
        super(queue, pool);
        this.pool = pool;
        this.density = density;
    }

    /** 请求队列：磁盘缓存在 cache/images，用 HttpURLConnection 下载 */
    private static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "images")),
                new UrlConnectionNetwork());
        // Starts the dispatcher threads; without start, requests would queue but never run.
        queue.start();
        return queue;
    }

    /**
     * Full-size image with no cropping.
     */
    public void loadImage(String url, ImageListener listener) {
        get(url, listener);
    }

    /** 图片不大于 maxWidth × maxHeight（0 为原大小），round 时裁成圆形 */
    public void loadImage(String url, ImageListener listener, int maxWidth, int maxHeight, boolean round) {
        loadImage(url, listener, maxWidth, maxHeight, round, 0);
    }

    /** round 时裁成圆角半径为 radius（dp）的圆角矩形，radius 为 0 时裁成圆形 */
    public void loadImage(String url, ImageListener listener, int maxWidth, int maxHeight, boolean round, float radius) {
        if (url == null || url.length() == 0) {
            // Reports the error synchronously and sends no request.
            listener.onErrorResponse(new VolleyError("no image url"));
        } else if (!round) {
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
            // The radius is already in pixels. Example: 8 dp at density 2 with 100x100 gives
            // "#round16.0#100x100#". So a circle and a rounded crop of the same URL, or two sizes
            // of it, get separate cache entries.
            this.keyPrefix = "#round" + radius + "#" + maxWidth + "x" + maxHeight + "#";
        }

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            Bitmap bitmap = response.getBitmap();
            // Volley first calls back with a null bitmap when the image is not in memory; that
            // call passes through untouched so the caller can show a placeholder.
            if (bitmap == null) {
                listener.onResponse(response, isImmediate);
                return;
            }
            String key = keyPrefix + response.getRequestUrl();
            Bitmap rounded = pool.getBitmap(key);
            if (rounded == null) {
                // Cropped only on a cache miss, so repeated responses for the same URL and options
                // reuse one bitmap.
                rounded = round(bitmap, radius);
                pool.putBitmap(key, rounded);
            }
            // The new container carries the cropped bitmap with the original URL, so URL checks in
            // the caller's listener still match; it has no cache key or listener.
            listener.onResponse(new ImageContainer(rounded, response.getRequestUrl(), null, null), isImmediate);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            listener.onErrorResponse(error);
        }
    }

    /** radius 为 0：取中间的正方形裁成圆；否则整张图裁成圆角 */
    private static Bitmap round(Bitmap source, float radius) {
        // Circle example: a 300x200 source gives side 200, left 50 and top 0. The shader is
        // shifted by -50 so the centre square lands at the origin, and drawOval on the square
        // draws a circle.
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
        // CLAMP avoids tiling. Only the drawn shape is painted, so the rest of the ARGB_8888
        // output stays transparent.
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

    /**
     * 用 HttpURLConnection 做 GET 的 Volley Network（Volley 自带的 HurlStack 还连着 org.apache.http，
     * 在没有这个库的 JVM 上加载不了）。
     */
    private static class UrlConnectionNetwork implements Network {
        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            // Takes only the URL and timeout from the request, uses the timeout for both
            // connecting and reading, and reads the whole body into memory.
            long start = SystemClock.elapsedRealtime();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setConnectTimeout(request.getTimeoutMs());
                connection.setReadTimeout(request.getTimeoutMs());
                int status = connection.getResponseCode();
                // Error statuses use the error stream, which can be null; the body is then empty.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        data.write(buffer, 0, count);
                    }
                    in.close();
                }
                List<Header> headers = new ArrayList<Header>();
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    // HttpURLConnection reports the status line under a null key; skipping it
                    // keeps null names out of the headers.
                    if (entry.getKey() != null) {
                        for (String value : entry.getValue()) {
                            headers.add(new Header(entry.getKey(), value));
                        }
                    }
                }
                // notModified is false, and the elapsed time covers the whole exchange.
                NetworkResponse response = new NetworkResponse(status, data.toByteArray(), false,
                        SystemClock.elapsedRealtime() - start, headers);
                if (status < 200 || status > 299) {
                    // Any status outside 2xx, including redirects, becomes a ServerError carrying
                    // the response, so Volley can inspect the status and body.
                    throw new ServerError(response);
                }
                return response;
            } catch (IOException e) {
                // Connection and read failures, timeouts included, are reported as
                // NoConnectionError.
                throw new NoConnectionError(e);
            } finally {
                if (connection != null) {
                    // Runs on every path, including thrown errors.
                    connection.disconnect();
                }
            }
        }
    }
}
