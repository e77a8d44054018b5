/*
 * Opens the gift purchase screen: after the base setup it passes itself and its title string to
 * PlainScreen.show.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 购买礼物页：显示标题和礼物数量、价格等参数；不能支付，返回时结果为取消。
 */
public class ShowGiftPayWebActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_show_gift_pay_web);
    }
}
