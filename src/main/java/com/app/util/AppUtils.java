package com.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.app.YYApplication;

import java.util.Random;

public class AppUtils {
    private static final Random RANDOM = new Random();
    private static long lastClickTime;

    public static int dpToPx(float dp) {
        return (int) (dp * YYApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(String text) {
        Toast.makeText(YYApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    /** durationMs 不少于 3 秒时长显示 */
    public static void showToast(String text, int durationMs) {
        Toast.makeText(YYApplication.getInstance(), text, durationMs >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 自己是男性 */
    public static boolean isMale() {
        return com.app.util.prefs.AppPrefs.getInstance().getGender() == 0;
    }

    public static boolean isValidImageUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** min 到 max 之间（含两端）的随机数 */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** 两次点击间隔小于 intervalMs 时为 true */
    public static synchronized boolean isFastDoubleClick(long intervalMs) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < intervalMs;
        lastClickTime = now;
        return fast;
    }
}
