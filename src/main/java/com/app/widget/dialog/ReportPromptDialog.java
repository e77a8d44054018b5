/*
 * Takes a fixed title, message and OK label from string resources and shows no cancel button;
 * nothing here sets callback, so OK just dismisses.
 */
package com.app.widget.dialog;

import com.app.R;

/**
 * 举报成功的提示：告诉用户举报已收到，“知道了”关闭。
 */
public class ReportPromptDialog extends ConfirmDialog {

    @Override
    CharSequence title() {
        return getString(R.string.report_prompt_title);
    }

    @Override
    CharSequence message() {
        return getString(R.string.report_prompt_message);
    }

    @Override
    CharSequence okText() {
        return getText(R.string.report_prompt_ok);
    }

    @Override
    boolean hasCancelButton() {
        return false;
    }
}
