/*
 * Request body carrying only the target uid, set through the constructor.
 */
package com.app.model.request;

/**
 * 取消关注某用户的请求。
 */
public class CanFollowRequest {
    private String uid;

    public CanFollowRequest(String uid) {
        this.uid = uid;
    }
}
