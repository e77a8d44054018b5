/*
 * The shared body of the simple screens. show sets layout plain_screen, sets both the window title
 * and the plain_screen_title view, and fills plain_screen_extras with the launching intent's
 * extras. The first describe walks the bundle and writes one "key: value" line per key. The second
 * describe formats each value: a UserBase becomes its nickname, an Image its URL, and a Collection
 * its items joined by ", ", with each item formatted the same way. Anything else goes through
 * String.valueOf. Screens call show from onCreate, after super.onCreate.
 */
package com.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.app.R;
import com.app.model.Image;
import com.app.model.UserBase;

import java.util.Collection;

/**
 * 只显示标题和打开时带来的参数的页面（layout plain_screen）。
 */
final class PlainScreen {

    static void show(Activity activity, int titleRes) {
        // The layout must be set before findViewById, otherwise the two TextViews would not exist.
        activity.setContentView(R.layout.plain_screen);
        activity.setTitle(titleRes);
        ((TextView) activity.findViewById(R.id.plain_screen_title)).setText(titleRes);
        ((TextView) activity.findViewById(R.id.plain_screen_extras)).setText(describe(activity.getIntent().getExtras()));
    }

    /** 每个参数一行 "名: 值" */
    private static String describe(Bundle extras) {
        StringBuilder text = new StringBuilder();
        // Missing extras give empty text rather than an error.
        if (extras != null) {
            for (String key : extras.keySet()) {
                // For example, an extra "from" holding 2 produces the line "from: 2".
                text.append(key).append(": ").append(describe(extras.get(key))).append('\n');
            }
        }
        return text.toString();
    }

    /** 用户显示昵称，图片显示地址，列表逐项显示 */
    private static String describe(Object value) {
        // Subclasses of UserBase and Image match here too, through instanceof.
        if (value instanceof UserBase) {
            return ((UserBase) value).getNickName();
        } else if (value instanceof Image) {
            return ((Image) value).getImageUrl();
        } else if (value instanceof Collection) {
            StringBuilder text = new StringBuilder();
            for (Object item : (Collection<?>) value) {
                // The separator goes only between items, so ["a", "b"] gives "a, b" and an empty
                // collection gives "". Nested collections are formatted recursively.
                text.append(text.length() == 0 ? "" : ", ").append(describe(item));
            }
            return text.toString();
        }
        // A null value prints as "null".
        return String.valueOf(value);
    }
}
