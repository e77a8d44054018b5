/*
 * A phone-auth prompt built as an activity. onCreate lets PlainScreen show its title and the
 * extras.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 手机认证提示（一个页面）：显示标题。
 */
public class PhoneAuthDialog extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_phone_auth_dialog);
    }
}
