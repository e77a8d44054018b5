/*
 * Request body holding the uid to remove from the blacklist, set at construction.
 */
package com.app.model.request;

/**
 * 把某用户移出黑名单的请求。
 */
public class CancelBlackListRequest {
    private String uid;

    public CancelBlackListRequest(String uid) {
        this.uid = uid;
    }
}
