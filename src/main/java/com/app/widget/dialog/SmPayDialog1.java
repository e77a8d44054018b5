/*
 * A confirm dialog whose message is a caller-supplied string stored in the arguments under "msg",
 * with a fixed title and OK label. init is shared with SmPayDialog2, so both store the message and
 * callback the same way.
 */
package com.app.widget.dialog;

import android.os.Bundle;

import com.app.R;

/**
 * 短信传情会员的开通框（样式一）：显示提示文字，“立即开通”或“取消”报给 Callback。
 * 只负责显示和报告选择，付款由调用方发起。
 */
public class SmPayDialog1 extends ConfirmDialog {
    /**
     * Adds no methods; it gives this dialog's callers a type of their own for the same two
     * callbacks.
     */
    public interface Callback extends CommonDiaLog.ClickCallback {
    }

    public static SmPayDialog1 newInstance(String msg, Callback callback) {
        SmPayDialog1 dialog = new SmPayDialog1();
        dialog.init(msg, callback);
        return dialog;
    }

    void init(String msg, Callback callback) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        setArguments(args);
        this.callback = callback;
    }

    @Override
    CharSequence title() {
        return getString(R.string.sm_pay_title);
    }

    @Override
    CharSequence message() {
        return getArguments().getString("msg");
    }

    @Override
    CharSequence okText() {
        return getText(R.string.sm_pay_ok);
    }
}
