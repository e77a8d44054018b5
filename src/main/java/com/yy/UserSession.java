/*
 * A singleton that keeps the session id in a private SharedPreferences file, reached through the
 * application instance on every call, so the value survives process restarts. With no session yet,
 * the getter returns an empty string. apply writes to disk asynchronously.
 */
package com.yy;

import android.content.Context;

/**
 * 登录会话：注册或登录后服务器返回的 sessionId，随之后的每个请求发送。
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private static UserSession instance;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public String getSessionId() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("sessionId", "");
    }

    public void setSessionId(String sessionId) {
        BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("sessionId", sessionId).apply();
    }
}
