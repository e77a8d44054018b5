/*
 * Request body holding the uid to add to the blacklist, set at construction.
 */
package com.app.model.request;

/**
 * 把某用户拉入黑名单的请求。
 */
public class DragBlackListRequest {
    private String uid;

    public DragBlackListRequest(String uid) {
        this.uid = uid;
    }
}
