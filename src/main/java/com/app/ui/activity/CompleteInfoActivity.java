/*
 * A complete-profile screen with no logic of its own. onCreate hands the screen to PlainScreen
 * with the complete-info title.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 完善资料页：显示标题和带来的用户（"user"）。
 */
public class CompleteInfoActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_complete_info);
    }
}
