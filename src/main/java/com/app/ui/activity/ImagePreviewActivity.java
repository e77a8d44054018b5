/*
 * An image-preview screen with no logic of its own. onCreate lets PlainScreen show the title and
 * list the extras.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 图片预览页：显示标题和带来的图片列表、位置等参数。
 */
public class ImagePreviewActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_image_preview);
    }
}
