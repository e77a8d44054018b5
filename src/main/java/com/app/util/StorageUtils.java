package com.app.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

/**
 * 存储空间检查。
 */
public class StorageUtils {
    /** 内部存储可用空间低于这个数就算满 */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    /**
     * 内部存储是否不能用：可用空间不足 MIN_FREE_BYTES，或者读不到（没有或已损坏）。
     * showTip 为 true 时，不能用就提示用户。
     */
    public static boolean isInternalMemoryFull(Context context, boolean showTip) {
        boolean full;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            full = stat.getAvailableBytes() < MIN_FREE_BYTES;
        } catch (Exception e) {
            full = true;
        }
        if (full && showTip) {
            Toast.makeText(context, "手机存储空间不足", Toast.LENGTH_SHORT).show();
        }
        return full;
    }
}
