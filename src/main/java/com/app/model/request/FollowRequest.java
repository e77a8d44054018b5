/*
 * Request body holding the uid of the user to follow, set at construction.
 */
package com.app.model.request;

/**
 * 关注某用户的请求。
 */
public class FollowRequest {
    private String uid;

    public FollowRequest(String uid) {
        this.uid = uid;
    }
}
