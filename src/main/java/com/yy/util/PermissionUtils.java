/*
 * Checks whether this app or its caller holds a permission. Vibrates the device only when the
 * vibrator service exists and VIBRATE is granted, and otherwise does nothing.
 */
package com.yy.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void vibrate(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && hasPermission(context, android.Manifest.permission.VIBRATE)) {
            vibrator.vibrate(ms);
        }
    }
}
