package com.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.ui.YYBaseActivity;

/**
 * 首页。
 */
public class XunYuanActivity extends YYBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("首页");
        TextView textView = new TextView(this);
        textView.setText("首页");
        setContentView(textView);
    }
}
