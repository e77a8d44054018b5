package com.app.ui.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.yy.BaseApplication;
import com.yy.UserSession;

/**
 * 与某个用户的问答页：服务器的问答网页（路径 /msg/qa，参数 uid 和会话 id），在聊天页里代替聊天列表显示。
 */
public class MessageQaFragment extends WebViewFragment {

    public static MessageQaFragment newInstance(String uid) {
        MessageQaFragment fragment = new MessageQaFragment();
        Bundle args = new Bundle();
        args.putString("url", BaseApplication.getInstance().getServerHost() + "/msg/qa?uid=" + Uri.encode(uid)
                + "&sessionId=" + Uri.encode(UserSession.getInstance().getSessionId()));
        fragment.setArguments(args);
        return fragment;
    }
}
