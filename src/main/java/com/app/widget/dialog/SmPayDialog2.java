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
 * 短信传情会员的开通框（样式二）：显示提示文字和一个“立即开通”按钮，返回键或点外面算取消。
 * 只负责显示和报告选择，付款由调用方发起。
 */
public class SmPayDialog2 extends DialogFragment {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_dialog_layout, container, false);
        ((TextView) view.findViewById(R.id.common_dialog_title)).setText(R.string.sm_pay_title);
        ((TextView) view.findViewById(R.id.common_dialog_message)).setText(getArguments().getString("msg"));
        Button ok = (Button) view.findViewById(R.id.common_dialog_ok);
        ok.setText(R.string.sm_pay_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onClickOk();
                }
            }
        });
        view.findViewById(R.id.common_dialog_cancel).setVisibility(View.GONE);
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
