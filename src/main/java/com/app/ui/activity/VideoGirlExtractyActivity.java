/*
 * Opens the withdrawal screen: after the base setup it passes itself and its title string to
 * PlainScreen.show.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 提现页：显示标题。提现要经过应用的服务器和支付，这里没有，配置里也没有提现页面的地址。
 */
public class VideoGirlExtractyActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_video_girl_extracty);
    }
}
