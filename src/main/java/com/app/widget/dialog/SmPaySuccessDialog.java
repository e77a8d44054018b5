package com.app.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;

/**
 * 短信传情会员开通成功的提示：“确定”或取消报给 Callback。
 */
public class SmPaySuccessDialog extends DialogFragment {
    private final Callback callback;

    public interface Callback {
        void onClickOk();

        void onClickCancal();
    }

    public SmPaySuccessDialog(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_dialog_layout, container, false);
        ((TextView) view.findViewById(R.id.common_dialog_title)).setText(R.string.sm_pay_success_title);
        ((TextView) view.findViewById(R.id.common_dialog_message)).setText(R.string.sm_pay_success_message);
        view.findViewById(R.id.common_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onClickOk();
                }
            }
        });
        view.findViewById(R.id.common_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onClickCancal();
        }
    }
}
