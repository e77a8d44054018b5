/*
 * Read-only reply with an integer success code and a message string.
 */
package com.app.model.response;

/**
 * 取消关注的应答。
 */
public class CanFollowResponse {
    private int isSucceed;
    private String msg;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
