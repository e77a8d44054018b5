package com.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.ui.YYBaseActivity;

/**
 * 手机验证页面。
 */
public class PhoneVerificationActivity extends YYBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("手机验证");
        TextView textView = new TextView(this);
        textView.setText("手机验证");
        setContentView(textView);
    }
}
