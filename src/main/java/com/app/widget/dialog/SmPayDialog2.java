/*
 * Reuses SmPayDialog1's init, text and callback handling and only hides the cancel button, which
 * leaves Back or an outside touch to reach onClickCancal.
 */
package com.app.widget.dialog;

/**
 * 短信传情会员的开通框（样式二）：样式一去掉“取消”按钮，只有“立即开通”，返回键或点外面算取消。
 */
public class SmPayDialog2 extends SmPayDialog1 {

    public interface Callback extends SmPayDialog1.Callback {
    }

    public static SmPayDialog2 newInstance(String msg, Callback callback) {
        SmPayDialog2 dialog = new SmPayDialog2();
        dialog.init(msg, callback);
        return dialog;
    }

    @Override
    boolean hasCancelButton() {
        return false;
    }
}
