/*
 * Opens the video screen: after the base setup it passes itself and its title string to
 * PlainScreen.show.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 视频页：显示标题和视频地址（"videoUrl"）。
 */
public class VideoActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_video);
    }
}
