/*
 * Fixed title and message resources, with the layout's default OK label and cancel button; the
 * callback arrives through the constructor.
 */
package com.app.widget.dialog;

import com.app.R;

/**
 * 短信传情会员开通成功的提示：“确定”或取消报给 Callback。
 */
public class SmPaySuccessDialog extends ConfirmDialog {
    public interface Callback extends CommonDiaLog.ClickCallback {
    }

    public SmPaySuccessDialog(Callback callback) {
        this.callback = callback;
    }

    @Override
    CharSequence title() {
        return getString(R.string.sm_pay_success_title);
    }

    @Override
    CharSequence message() {
        return getString(R.string.sm_pay_success_message);
    }
}
