/*
 * A phone-auth screen with no logic of its own. onCreate lets PlainScreen show the phone-auth
 * title.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 手机认证页：显示标题。
 */
public class PhoneAuthActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_phone_auth);
    }
}
