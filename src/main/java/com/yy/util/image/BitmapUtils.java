/*
 * Static bitmap helpers: unit-to-pixel conversion with the context's display metrics, file
 * decoding with a power-of-two sample size chosen from the image bounds, and cropping to a circle.
 */
package com.yy.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;

/**
 * 图片工具。
 */
public class BitmapUtils {
    /** 按给定单位换算成像素 */
    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static float dipToPx(Context context, int unit, int value) {
        // Passes unit through unchanged, so the result depends on the unit given.
        return applyDimension(context, unit, value);
    }

    /** 读取图片文件，缩小到不超过 width x height */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more would still leave either side at least the
        // target. Example: 4000x3000 with a 1000x1000 target stops at 4 and decodes 1000x750. A
        // width or height of 0 keeps sample 1, which decodes at full size.
        while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 裁成圆形 */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The shader is not shifted, so a non-square source gives its top-left square: a 300x200
        // image yields its left 200x200.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
