/*
 * Read-only reply carrying only an integer success code.
 */
package com.app.model.response;

/**
 * 关注的应答。
 */
public class FollowResponse {
    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
