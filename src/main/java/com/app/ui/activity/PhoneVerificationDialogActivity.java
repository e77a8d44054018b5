/*
 * A phone-verification prompt screen with no logic of its own. onCreate lets PlainScreen show the
 * title and the extras.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 手机验证提示页：显示标题和带来的参数。
 */
public class PhoneVerificationDialogActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_phone_verification_dialog);
    }
}
