/*
 * Stores itself in a static field in onCreate, so code without a Context can reach it. It reads
 * the server host from the default shared preferences, with the bundled resource as the fallback.
 */
package com.yy;

import android.app.Application;
import android.preference.PreferenceManager;

import com.app.R;

/**
 * 应用基类：保存全局实例和服务器地址。
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 服务器地址是一项设置：默认取资源 server_host，设置 "server_host" 可指向另一台服务器。
     */
    public String getServerHost() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("server_host", getString(R.string.server_host));
    }
}
