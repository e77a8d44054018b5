/*
 * Builds the settings screen from a title and a ListView whose rows SettingAdapter makes from
 * SETTING_ITEMS. Row taps are told apart by the text the adapter returns for the row. When the
 * base class finishes a version check it calls onVersionChecked, which redraws the list so the
 * update row shows the result.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.ui.YYBaseActivity;
import com.app.ui.adapter.SettingAdapter;

/**
 * 设置页：标题和设置列表（SettingAdapter 的各项，19、20、21 是分组的分割线）。
 * 点用户资料打开完善资料页，点检查更新检查新版本；其他各项没有去处。
 */
public class SettingActivity extends YYBaseActivity implements AdapterView.OnItemClickListener {
    /** 用户资料、账户安全 | 帮助与反馈、给我点建议 | 检查更新、关于 */
    private static final byte[] SETTING_ITEMS = {19, 0, 17, 20, 18, 23, 21, 4, 3};
    private SettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        setTitle(R.string.title_setting);
        ((TextView) findViewById(R.id.setting_title)).setText(R.string.title_setting);
        // The adapter is kept in a field because onItemClick reads rows from it and
        // onVersionChecked redraws it.
        adapter = new SettingAdapter(this, SETTING_ITEMS);
        ListView list = (ListView) findViewById(R.id.setting_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem is cast to String, so the adapter must return each row's code as text. Example:
        // a row whose text is "0" opens CompleteInfoActivity, "4" starts the version check, and
        // any other row does nothing.
        String item = (String) adapter.getItem(position);
        if (String.valueOf(0).equals(item)) {
            Intent intent = new Intent(this, CompleteInfoActivity.class);
            intent.putExtra("user", YYApplication.getInstance().getCurrentUser());
            startActivity(intent);
        } else if (String.valueOf(4).equals(item)) {
            isCheckVersion();
        }
    }

    /** 检查更新一项的“新”标记随检查结果刷新 */
    @Override
    protected void onVersionChecked() {
        adapter.notifyDataSetChanged();
    }
}
