package com.sp.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.BaseApplication;

/**
 * Stand-in for the payment SDK's settings store (the SDK cannot be had here): keeps the values the app
 * hands it in SharedPreferences "sp_config".
 */
public class ConfigManager {
    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void setShowSendDialog(boolean show) {
        prefs().edit().putBoolean("showSendDialog", show).apply();
    }
}
