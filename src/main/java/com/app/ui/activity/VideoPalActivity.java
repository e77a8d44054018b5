package com.app.ui.activity;

import com.app.ui.YYBaseActivity;

/**
 * 收到的玫瑰 / 魅力值页（extra "type" 0 / 1）。
 * 暂代：分支 vp 写的 VideoPalActivity（放 VideoPalFragment.kt）合并时取代本文件。
 */
public class VideoPalActivity extends YYBaseActivity {
}
