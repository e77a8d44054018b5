package com.usertag;

import android.content.Context;

/**
 * Stand-in for the user-tag SDK (its service cannot be had here): sync records the time of the last sync.
 */
public class UserTagManager {
    public static void sync(Context context) {
        context.getSharedPreferences("user_tag", Context.MODE_PRIVATE).edit().putLong("lastSync", System.currentTimeMillis()).apply();
    }
}
