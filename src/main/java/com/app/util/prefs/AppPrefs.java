package com.app.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.YYApplication;
import com.app.model.User;
import com.yy.UserSession;

/**
 * 应用的本地设置（SharedPreferences "app_prefs"）。
 */
public class AppPrefs {
    private static AppPrefs instance;

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return YYApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** 当前用户 id：setUserId 记下的，否则为当前会员 id */
    public String getUserId() {
        String id = prefs().getString("userId", null);
        return id != null ? id : PreferenceHelper.getInstance().getCurrentMemberId();
    }

    public void setUserId(String account, String userId) {
        prefs().edit().putString("userId_" + account, userId).putString("userId", userId).apply();
    }

    /** 自己的性别，0 男 1 女 */
    public int getGender() {
        User user = YYApplication.getInstance().getCurrentUser();
        return user == null ? 0 : user.getGender();
    }

    public int getUserType() {
        return prefs().getInt("userType", 0);
    }

    public int getScreenWidth() {
        return YYApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public String getToken() {
        return UserSession.getInstance().getSessionId();
    }

    /** 提示音文件的路径；没有下载的提示音为空串，不播放 */
    public String getSoundPath(String key) {
        return prefs().getString("sound_" + key, "");
    }

    public String getLocalHeadImagePath() {
        return prefs().getString("localHeadImagePath", "");
    }

    public void setLastUploadImageUrl(String url) {
        prefs().edit().putString("lastUploadImageUrl", url).apply();
    }

    /** 1 = 游戏中可以聊天 */
    public int getLoversChatSwitch() {
        return prefs().getInt("loversChatSwitch", 1);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** 记下上次显示提示的时间 */
    public void putLong(long value) {
        prefs().edit().putLong("lastShowTime", value).apply();
    }

    public int getGuideState() {
        return prefs().getInt("guideState", 0);
    }

    public String getGuideKey() {
        return "guide_" + getUserId();
    }

    public void setShowLbs(int flag) {
        prefs().edit().putInt("showLbs", flag).apply();
    }

    public void setLoginTime(String account, String time) {
        prefs().edit().putString("loginTime_" + account, time).apply();
    }

    public void setIntercept(boolean intercept) {
        prefs().edit().putBoolean("intercept", intercept).apply();
    }

    public void saveSentUserId(String uid) {
        prefs().edit().putBoolean("sent_" + uid, true).apply();
    }

    public void setReplyType(int type) {
        prefs().edit().putInt("replyType", type).apply();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }
}
