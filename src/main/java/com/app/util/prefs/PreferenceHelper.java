package com.app.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.YYApplication;
import com.app.message.AccountStore;
import com.app.model.AccountInfo;

/**
 * 当前会员的设置。
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    /** 当前会员 id：最后保存的账号的 memberId，没有时为 null */
    public String getCurrentMemberId() {
        AccountInfo info = AccountStore.getInstance(YYApplication.getInstance()).getCurrent();
        return info == null ? null : info.getMemberId();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private SharedPreferences prefs() {
        return YYApplication.getInstance().getSharedPreferences("member_" + getCurrentMemberId(), Context.MODE_PRIVATE);
    }
}
