package com.app.event;

/**
 * 隐藏聊天页的提示（i 为 1 时）。
 */
public class EventHideChatTips {
    private int i;

    public int getI() {
        return i;
    }
}
