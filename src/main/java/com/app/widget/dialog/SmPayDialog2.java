package com.app.widget.dialog;

import android.os.Bundle;

import com.app.R;

/**
 * 短信传情会员的开通框（样式二）：显示提示文字和一个“立即开通”按钮，返回键或点外面算取消。
 * 只负责显示和报告选择，付款由调用方发起。
 */
public class SmPayDialog2 extends ConfirmDialog {
    private Callback callback;

    public interface Callback {
        void onClickOk();

        void onClickCancal();
    }

    public static SmPayDialog2 newInstance(String msg, Callback callback) {
        SmPayDialog2 dialog = new SmPayDialog2();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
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
    int okText() {
        return R.string.sm_pay_ok;
    }

    @Override
    boolean hasCancelButton() {
        return false;
    }

    @Override
    void onOk() {
        if (callback != null) {
            callback.onClickOk();
        }
    }

    @Override
    void onCancelled() {
        if (callback != null) {
            callback.onClickCancal();
        }
    }
}
