package com.birdslove.android.jni;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native blur library (JNI, not to be had here): the same blur in Java, a box blur
 * of the given radius, written back into the bitmap passed in (as the native code writes its pixels,
 * also when the bitmap is immutable).
 */
public class ImageBlur {

    public static Bitmap blurBitMap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, w, h, radius, 1, w);   // rows
        boxBlur(tmp, pixels, h, w, radius, w, 1);   // columns
        if (bitmap.isMutable()) {
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } else {
            // the pixels go in through a copy of the same format, byte for byte
            Bitmap copy = Bitmap.createBitmap(w, h, bitmap.getConfig());
            copy.setPixels(pixels, 0, w, 0, 0, w, h);
            ByteBuffer buffer = ByteBuffer.allocate(copy.getByteCount());
            copy.copyPixelsToBuffer(buffer);
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
            copy.recycle();
        }
        return bitmap;
    }

    /**
     * Blurs each of the lines of src into dst: a line has len pixels step apart, the lines start
     * lineStep apart; each pixel becomes the mean of the pixels within radius on its line.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            for (int i = 0; i <= Math.min(radius, len - 1); i++) {
                int p = src[start + i * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                dst[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                int in = i + radius + 1;
                if (in < len) {
                    int p = src[start + in * step];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
                int out = i - radius;
                if (out >= 0) {
                    int p = src[start + out * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
            }
        }
    }
}
