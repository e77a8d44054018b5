package com.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片处理：把图片做成圆角。
 */
public class BitmapProcessor {

    /**
     * 返回圆角半径为 radiusPx 的新图片（原图不变）。
     * flags 是调用处带的处理选项，这里只有圆角一种处理，它不改变结果。
     */
    public static Bitmap process(int flags, Bitmap bitmap, int radiusPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radiusPx, radiusPx, paint);
        return output;
    }
}
