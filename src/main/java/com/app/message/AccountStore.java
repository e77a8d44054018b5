/*
 * Stores accounts as Gson JSON in the private "accounts" preferences. Each account has its own
 * entry under "account_" plus its name, and a "current" key names the last account saved.
 * getInstance rebinds the single instance to the application context on every call.
 */
package com.app.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.AccountInfo;
import com.google.gson.Gson;

/**
 * 本机账号：保存注册或登录过的账号，最后保存的是当前账号。
 */
public class AccountStore {
    private static final String PREFS = "accounts";
    private static AccountStore instance;
    private final Gson gson = new Gson();
    private Context context;

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore();
        }
        // The application context outlives any Activity that calls this.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void save(AccountInfo info) {
        // Both keys go in one commit, so an account and the current pointer are written together.
        // Saving an existing account name overwrites its entry.
        prefs().edit().putString("account_" + info.getAccount(), gson.toJson(info)).putString("current", info.getAccount()).commit();
    }

    public AccountInfo get(String account) {
        // A missing entry gives a null string, which Gson turns into a null result.
        return gson.fromJson(prefs().getString("account_" + account, null), AccountInfo.class);
    }

    /** 当前账号，没有时为 null */
    public AccountInfo getCurrent() {
        String account = prefs().getString("current", null);
        return account == null ? null : get(account);
    }
}
