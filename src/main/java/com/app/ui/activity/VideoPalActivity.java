/*
 * Hosts one VideoPalFragment that fills the content area and passes the "type" extra on as the
 * fragment's "type" argument. It also has a method that opens the withdrawal screen.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.VideoPalFragment;

/**
 * 收到的玫瑰（extra "type" 0）或魅力值（1）页：放一个 VideoPalFragment，type 放进它的 arguments。
 */
public class VideoPalActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时片段由 FragmentManager 恢复，只在第一次创建时添加
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // getIntExtra returns 0 when the extra is missing, so that case shows the same list as
            // type 0.
            arguments.putInt("type", getIntent().getIntExtra("type", 0));
            VideoPalFragment fragment = new VideoPalFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** 提现：打开提现页 */
    public void showVideoGirlExtractyActivity() {
        startActivity(new Intent(this, VideoGirlExtractyActivity.class));
    }
}
