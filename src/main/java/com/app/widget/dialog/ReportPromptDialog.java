package com.app.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.R;

/**
 * 举报成功的提示：告诉用户举报已收到，“知道了”关闭。
 */
public class ReportPromptDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_dialog_layout, container, false);
        ((TextView) view.findViewById(R.id.common_dialog_title)).setText(R.string.report_prompt_title);
        ((TextView) view.findViewById(R.id.common_dialog_message)).setText(R.string.report_prompt_message);
        view.findViewById(R.id.common_dialog_cancel).setVisibility(View.GONE);
        Button ok = (Button) view.findViewById(R.id.common_dialog_ok);
        ok.setText(R.string.report_prompt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
