/*
 * An identity-auth screen with no logic of its own. onCreate lets PlainScreen show the
 * identity-auth title.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 身份认证页：显示标题。
 */
public class IdentityAuthActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_identity_auth);
    }
}
