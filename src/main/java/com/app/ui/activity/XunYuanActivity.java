/*
 * Home screen that fills a grid with the application's user list through SpeedDatingAdapter.
 * Extending MediaPlayerActivity gives it the shared player.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.app.R;
import com.app.YYApplication;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.ui.MediaPlayerActivity;
import com.app.ui.adapter.SpeedDatingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：注册时推荐的异性头像（SpeedDatingAdapter）和我的空间（MySpaceTabFragment）；
 * 能播放声音（配对成功的提示音由弹框交给它播放）。
 */
public class XunYuanActivity extends MediaPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("首页");
        setContentView(R.layout.xun_yuan_layout);
        // A null list is passed on as null. Otherwise it is copied into an ArrayList of UserBase,
        // because a List<User> cannot be passed where a List<UserBase> is expected.
        List<User> users = YYApplication.getInstance().getListUser();
        ((GridView) findViewById(R.id.speed_dating_grid)).setAdapter(
                new SpeedDatingAdapter(this, users == null ? null : new ArrayList<UserBase>(users)));
    }
}
