package com.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.app.YYApplication;
import com.app.model.ReplyCfg;
import com.app.util.prefs.AppPrefs;
import com.google.gson.Gson;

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

    /*
     * 以下读服务器下发的配置。配置（GetConfigInfoResponse）还没有这些项，先读本地设置 app_prefs 里的同名项。
     */

    /** 回复设置：设置 "replyCfg"（ReplyCfg 的 JSON），没有时为 null */
    public static ReplyCfg getReplyCfg() {
        String json = AppPrefs.getInstance().getString("replyCfg", null);
        return json == null ? null : new Gson().fromJson(json, ReplyCfg.class);
    }

    /** 开启实名认证提示（设置 "realNameCheck"，默认不开） */
    public static boolean isRealNameCheckEnabled() {
        return AppPrefs.getInstance().getBoolean("realNameCheck", false);
    }

    /** 关闭积分中心（设置 "scoreCenterDisabled"，默认不关） */
    public static boolean isScoreCenterDisabled() {
        return AppPrefs.getInstance().getBoolean("scoreCenterDisabled", false);
    }

    /** 开启送礼（设置 "sendGiftEnabled"，默认开） */
    public static boolean isSendGiftEnabled() {
        return AppPrefs.getInstance().getBoolean("sendGiftEnabled", true);
    }

    /** 现在可以送礼（设置 "sendGiftAvailable"，默认可以） */
    public static boolean isSendGiftAvailable() {
        return AppPrefs.getInstance().getBoolean("sendGiftAvailable", true);
    }
}
