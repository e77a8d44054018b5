/*
 * A login screen with no logic of its own. onCreate lets PlainScreen show the login title and the
 * extras.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 登录页：显示标题和打开时带来的参数。
 */
public class LoginActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_login);
    }
}
