/*
 * The base class for the app's screens. It keeps the activity as mContext and owns a loading
 * dialog that is created on first use and reused. It has helpers that open WebViewActivity, build
 * server page addresses with the session id, run a version check through RequestManager, start and
 * stop location through YYApplication, and open the picture picker. It also holds a top menu bar
 * handed in by fragments: initTopMenuHeight measures the bar after layout, and closeHeadMenuHome
 * slides it up by that height and hides it.
 */
package com.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.app.YYApplication;
import com.app.model.response.CheckVersionResponse;
import com.app.net.RequestManager;
import com.app.ui.activity.WebViewActivity;
import com.app.util.prefs.AppPrefs;
import com.yy.UserSession;
import com.yy.util.net.ChangeInfoListener;
import com.yy.widget.InsertPictureDialog;
import com.yy.widget.LoadingDialog;

/**
 * 所有页面的基类：加载框、网页、定位。
 */
public class YYBaseActivity extends FragmentActivity {
    protected Context mContext;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it is null for anything that runs before.
        mContext = this;
    }

    /** 页面在 onCreate 里自己恢复状态，第一次启动时 savedInstanceState 为 null */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super is called only when a saved bundle exists.
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void showLoadingDialog(String text) {
        if (loadingDialog == null) {
            // One dialog per activity, reused by later calls.
            loadingDialog = new LoadingDialog(this);
        }
        // The text is updated even when the dialog is already showing.
        loadingDialog.setText(text);
        // Not shown while finishing, since the window is going away, and not shown twice.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** 打开网页 */
    public void showWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /** 检查新版本：向服务器取最新的版本号，记到 "newVersionCode"（YYApplication.hasNewVersion 读它） */
    public void isCheckVersion() {
        // Only onSuccess is overridden, so onVersionChecked runs only after a successful reply, on
        // the main thread.
        RequestManager.getInstance().sendWithoutParams(CheckVersionResponse.class, new ChangeInfoListener.SimpleListener() {
            @Override
            public void onSuccess(String path, Object response) {
                // The cast holds because RequestManager parsed the data into the class passed
                // here.
                AppPrefs.getInstance().putInt("newVersionCode", ((CheckVersionResponse) response).getNewVersionCode());
                onVersionChecked();
            }
        });
    }

    /** 版本检查完成：显示版本的页面在这里刷新 */
    protected void onVersionChecked() {
    }

    /** 是否加载白名单页面 */
    public boolean isLoadWhiteList() {
        return false;
    }

    /** 服务器上的页面地址；withParams 时带上会话 id */
    public String assemblyUrl(String path, boolean withParams) {
        String url = YYApplication.getInstance().getServerHost() + path;
        if (withParams) {
            // For example, "/help" becomes host + "/help?sessionId=…" and "/pay?x=1" gets
            // "&sessionId=…". The id is appended without URL encoding.
            url += (url.contains("?") ? "&" : "?") + "sessionId=" + UserSession.getInstance().getSessionId();
        }
        return url;
    }

    /** 本站地址原样使用；外站地址补上协议头 */
    public String urlFormat(boolean ownHost, String url) {
        if (ownHost || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }

    public void startLocation() {
        YYApplication.getInstance().startLocation();
    }

    public void stopLocation() {
        YYApplication.getInstance().stopLocation();
    }

    /** 选一张图片做头像（拍照或相册，裁成正方形） */
    public void showInsertCropHeadImageDialog(InsertPictureDialog.OnAddImageFinishListener listener) {
        // Both picker helpers use the same fragment tag. The true flag asks for a square crop, as
        // the javadoc says.
        InsertPictureDialog.newInstance(true, listener).show(getSupportFragmentManager(), "InsertPictureDialog");
    }

    /** 选一张图片（拍照或相册） */
    public void showInsertSinglePictureDialog(InsertPictureDialog.OnAddImageFinishListener listener) {
        InsertPictureDialog.newInstance(false, listener).show(getSupportFragmentManager(), "InsertPictureDialog");
    }

    /** 页面顶部的动态菜单栏（由页面里的片段交来）和它的高度 */
    private LinearLayout headMenuLinear;
    /**
     * 0 until initTopMenuHeight has measured the bar.
     */
    private int topMenuHeight;

    public void setHeadMenuLinear(LinearLayout layout) {
        this.headMenuLinear = layout;
    }

    /** 量出菜单栏的高度：布局完成后才有高度，所以放到界面线程的下一轮 */
    public void initTopMenuHeight(final LinearLayout layout) {
        // Posting to the view runs the code after the current layout pass, when getHeight has a
        // real value.
        layout.post(new Runnable() {
            @Override
            public void run() {
                topMenuHeight = layout.getHeight();
            }
        });
    }

    /** 收起顶部菜单栏：向上滑出它自己的高度，然后隐藏 */
    public void closeHeadMenuHome() {
        final LinearLayout menu = headMenuLinear;
        // Does nothing when no bar has been set or when it is already hidden.
        if (menu == null || menu.getVisibility() != View.VISIBLE) {
            return;
        }
        // Falls back to the bar's current height if it has not been measured yet.
        int height = topMenuHeight > 0 ? topMenuHeight : menu.getHeight();
        // Slides the bar up by its height over 200 ms. The end action hides it and resets
        // translationY, so it reappears in place when shown again.
        menu.animate().translationY(-height).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                menu.setVisibility(View.GONE);
                menu.setTranslationY(0);
            }
        });
    }
}
