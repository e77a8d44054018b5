/*
 * Read-only carrier of a pushed notice: an integer type and text, plus the related user and
 * message box, each null if not set.
 */
package com.app.model;

/**
 * 推送消息：类型、文字，以及相关的用户或会话。
 */
public class PushMsg {
    private int type;
    private String text;
    private UserBase userBase;
    private MsgBox msgBox;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public MsgBox getMsgBox() {
        return msgBox;
    }
}
