/*
 * Shows the scene layout, and on its confirm button dismisses and passes two booleans read from
 * the views at tap time: whether the show-face radio is checked and whether the remember box is
 * checked. Callers chain build() to set the style, and the callback may be set any time before the
 * tap.
 */
package com.app.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.app.R;

/**
 * 视频邀请前选择露脸或不露脸，可勾选记住选择；“发起视频”把选择报给 Callback。
 */
public class SceneSelectionDialog extends DialogFragment {
    /**
     * Not kept in arguments; when null, the tap only dismisses.
     */
    private Callback callback;

    public interface Callback {
        void onFinish(boolean isShowFace, boolean isRemember);
    }

    /** 无标题、可取消的对话框 */
    public SceneSelectionDialog build() {
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(true);
        return this;
    }

    /** 可以在 show 之后设置：点按钮时才读取 */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scene_selection_dialog_layout, container, false);
        final RadioButton showFace = (RadioButton) view.findViewById(R.id.scene_show_face);
        final CheckBox remember = (CheckBox) view.findViewById(R.id.scene_remember);
        view.findViewById(R.id.scene_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal allows state loss, so a tap after the activity saved its state does
                // not throw.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onFinish(showFace.isChecked(), remember.isChecked());
                }
            }
        });
        return view;
    }
}
