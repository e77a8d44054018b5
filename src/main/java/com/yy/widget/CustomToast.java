/*
 * Builds a Toast whose custom view is a centred white TextView on a rounded, mostly opaque black
 * background. The factory creates it; setGravity and setText change that same Toast and view, and
 * show displays it again without creating a new Toast.
 */
package com.yy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义提示：深色圆角底上的白字；同一个提示可以换文字再显示（不排队）。
 */
public class CustomToast {
    private final Toast toast;
    private final TextView textView;

    private CustomToast(Context context, String text, int duration) {
        // Everything is built from the application context, so the toast and its view hold that
        // context rather than the one passed in.
        Context app = context.getApplicationContext();
        float density = app.getResources().getDisplayMetrics().density;
        textView = new TextView(app);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // Padding and corner radius are in dp: at density 2, padding is 24px vertical and 48px
        // horizontal, with a 16px corner radius.
        int padding = (int) (12 * density);
        textView.setPadding(2 * padding, padding, 2 * padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB value: alpha 0xcc over black.
        background.setColor(0xcc000000);
        background.setCornerRadius(8 * density);
        textView.setBackground(background);
        textView.setText(text);
        toast = new Toast(app);
        toast.setView(textView);
        toast.setDuration(duration);
    }

    /** duration 为 Toast.LENGTH_SHORT / LENGTH_LONG */
    public static CustomToast makeText(Context context, String text, int duration) {
        return new CustomToast(context, text, duration);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void setText(String text) {
        // Changes the text of the view already attached to the toast, so a following show displays
        // the new text on the same toast.
        textView.setText(text);
    }

    public void show() {
        toast.show();
    }
}
