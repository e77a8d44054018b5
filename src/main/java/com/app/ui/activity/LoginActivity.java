package com.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.ui.YYBaseActivity;

/**
 * 登录页面。
 */
public class LoginActivity extends YYBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录");
        TextView textView = new TextView(this);
        textView.setText("登录");
        setContentView(textView);
    }
}
