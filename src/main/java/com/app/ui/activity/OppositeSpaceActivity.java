/*
 * An opposite-space screen with no logic of its own. onCreate lets PlainScreen show the title and
 * the user and from extras.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 对方空间页：显示标题和带来的用户（"user"）、来源（"from"）。
 */
public class OppositeSpaceActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_opposite_space);
    }
}
