/*
 * A member-center screen with no logic of its own. onCreate lets PlainScreen show the
 * member-center title.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 会员中心页：显示标题。
 */
public class MemberCenterActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_member_center);
    }
}
