package com.app.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import com.app.R;

/**
 * 聊天页顶部的提示：对方在线，可以直接聊。
 */
public class NickNameTip {
    private final Context context;

    public NickNameTip(Context context) {
        this.context = context;
    }

    public void show(String nickName) {
        Toast toast = Toast.makeText(context, context.getString(R.string.nick_name_tip_format, nickName),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics()));
        toast.show();
    }
}
