/*
 * Caches decoded bitmaps in memory by URL for the Volley ImageLoader, as one process-wide
 * instance. An LruCache drops the least recently used entries once the byte total passes its
 * limit. The limit is set by whichever getInstance overload runs first; later calls ignore their
 * own sizing.
 */
package com.app.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 内存里的图片缓存（单例）：最近用过的图片按占用的字节数保留，图片加载器用它做缓存。
 */
public class ImagePool implements ImageLoader.ImageCache {
    private static ImagePool instance;

    private final LruCache<String, Bitmap> cache;

    private ImagePool(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts bytes, not entries, so the limit tracks memory. For example, a 100×100
                // ARGB_8888 bitmap counts as 40,000.
                return value.getByteCount();
            }
        };
    }

    /** 缓存取可用内存的 1/8 */
    public static synchronized ImagePool getInstance() {
        if (instance == null) {
            // A long one-eighth of maxMemory, clamped to the int range that LruCache accepts.
            instance = new ImagePool((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
        }
        return instance;
    }

    /** 缓存取本应用内存上限的 1/8 */
    public static synchronized ImagePool getInstance(Context context) {
        if (instance == null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass is in megabytes. For example, 64 gives 64 × 1024 × 1024 / 8 =
            // 8,388,608 bytes.
            instance = new ImagePool(manager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
