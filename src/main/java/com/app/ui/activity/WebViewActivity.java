/*
 * Shows a full-screen WebView built in code, titled with the "title" extra, which loads the "url"
 * extra once when the screen is created.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.app.ui.YYBaseActivity;

/**
 * 网页：打开 extra "url"，标题为 extra "title"。
 */
public class WebViewActivity extends YYBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
