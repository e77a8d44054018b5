/*
 * Read-only reply with an integer success code and a message.
 */
package com.app.model.response;

/**
 * 拒绝视频邀请的应答。
 */
public class RefuseVideoStateResponse {
    private int isSucceed;
    private String msg;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
