package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.MediaPlayerActivity;

/**
 * 首页：我的空间（MySpaceTabFragment）；能播放声音（配对成功的提示音由弹框交给它播放）。
 */
public class XunYuanActivity extends MediaPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("首页");
        setContentView(R.layout.xun_yuan_layout);
    }
}
