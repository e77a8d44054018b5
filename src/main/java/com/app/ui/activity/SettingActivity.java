package com.app.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.app.R;
import com.app.ui.YYBaseActivity;
import com.app.ui.adapter.SettingAdapter;

/**
 * 设置页：标题和设置列表（SettingAdapter 的各项，19、20、21 是分组的分割线）。
 */
public class SettingActivity extends YYBaseActivity {
    /** 用户资料、账户安全 | 帮助与反馈、给我点建议 | 检查更新、关于 */
    private static final byte[] SETTING_ITEMS = {19, 0, 17, 20, 18, 23, 21, 4, 3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        setTitle(R.string.title_setting);
        ((TextView) findViewById(R.id.setting_title)).setText(R.string.title_setting);
        ((ListView) findViewById(R.id.setting_list)).setAdapter(new SettingAdapter(this, SETTING_ITEMS));
    }
}
