/*
 * Read-only reply carrying only an integer success code.
 */
package com.app.model.response;

/**
 * 拉入黑名单的应答。
 */
public class DragBlackListResponse {
    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
