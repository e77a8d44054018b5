/*
 * Read-only reply with a message and an integer success code.
 */
package com.app.model.response;

/**
 * 拒绝申请的应答。
 */
public class RefuseApplyForResponse {
    private String msg;
    private int isSucceed;

    public String getMsg() {
        return msg;
    }

    public int getIsSucceed() {
        return isSucceed;
    }
}
