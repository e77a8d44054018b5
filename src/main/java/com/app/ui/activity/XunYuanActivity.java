package com.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.ui.MediaPlayerActivity;

/**
 * 首页；能播放声音（配对成功的提示音由弹框交给它播放）。
 */
public class XunYuanActivity extends MediaPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("首页");
        TextView textView = new TextView(this);
        textView.setText("首页");
        setContentView(textView);
    }
}
