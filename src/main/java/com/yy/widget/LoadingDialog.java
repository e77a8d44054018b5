/*
 * Dialog showing a spinner beside a text line, built in code without a layout file. Touches
 * outside do not cancel it; any cancel, such as the back key, goes through the cancel listener set
 * in the constructor, which forwards to the OnBackCancelListener if one is set.
 */
package com.yy.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和一行文字；返回键取消时通知 OnBackCancelListener。
 */
public class LoadingDialog extends Dialog {
    private final TextView textView;
    private OnBackCancelListener onBackCancelListener;

    public interface OnBackCancelListener {
        void onBackCancel(DialogInterface dialog);
    }

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        layout.addView(textView);
        setContentView(layout);
        // Leaves back (or a call to cancel) as the only ways to cancel, so the forwarding listener
        // fires only for those.
        setCanceledOnTouchOutside(false);
        // Calling setOnCancelListener on this dialog from outside would replace this forwarder;
        // setOnBackCancelListener is the hook meant for callers.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The field is read at cancel time, so a listener set after construction still
                // receives the call, and with none set cancelling just closes the dialog.
                if (onBackCancelListener != null) {
                    onBackCancelListener.onBackCancel(dialog);
                }
            }
        });
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setOnBackCancelListener(OnBackCancelListener listener) {
        this.onBackCancelListener = listener;
    }
}
