/*
 * Read-only reply carrying only an integer success code.
 */
package com.app.model.response;

/**
 * 移出黑名单的应答。
 */
public class CancelBlackListResponse {
    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
