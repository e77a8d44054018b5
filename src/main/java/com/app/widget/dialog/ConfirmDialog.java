/*
 * Subclasses supply the title and message text and may override okText and hasCancelButton, and
 * onCreateView fills the shared layout from them. Both exits report to the package-visible
 * callback field, which subclasses or factories set before showing. OK dismisses and calls
 * onClickOk. The cancel button goes through Dialog.cancel, so it reaches onCancel the same way
 * Back or an outside touch does.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.R;

/**
 * 标题、一段文字、“确定”和可选的“取消”（common_dialog_layout）：确定报给 callback 的 onClickOk；
 * 取消按钮、返回键或点外面报给它的 onClickCancal。
 */
abstract class ConfirmDialog extends DialogFragment {
    /** 可为 null */
    CommonDiaLog.ClickCallback callback;

    /**
     * Called from onCreateView, when the fragment is attached, so implementations may use
     * getString or the arguments.
     */
    abstract CharSequence title();

    abstract CharSequence message();

    /** 确定按钮的文字，null 为布局里的默认文字 */
    CharSequence okText() {
        return null;
    }

    boolean hasCancelButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window's own title bar; the layout draws its own title instead.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_dialog_layout, container, false);
        ((TextView) view.findViewById(R.id.common_dialog_title)).setText(title());
        ((TextView) view.findViewById(R.id.common_dialog_message)).setText(message());
        Button ok = (Button) view.findViewById(R.id.common_dialog_ok);
        // okText is called twice here, once to test and once to set, so overrides should return
        // the same value each time.
        if (okText() != null) {
            ok.setText(okText());
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onClickOk();
                }
            }
        });
        View cancel = view.findViewById(R.id.common_dialog_cancel);
        if (hasCancelButton()) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls cancel rather than dismiss so that onCancel runs, and all three cancel
                    // routes reach onClickCancal from one place.
                    getDialog().cancel();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
            cancel.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Callback may be null; then cancelling only closes the dialog.
        super.onCancel(dialog);
        if (callback != null) {
            callback.onClickCancal();
        }
    }
}
