/*
 * Event holding one final refresh flag set at construction, with no getter.
 */
package com.app.event;

/**
 * 会话列表变了（如某个会话已读），需要刷新。
 */
public class RefreshMsgBoxEvent {
    private final boolean refresh;

    public RefreshMsgBoxEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
