/*
 * Request body holding the user id to query, set at construction.
 */
package com.app.model.request;

/**
 * 查询某用户是否会员的请求。
 */
public class IsVipUserRequest {
    private String userId;

    public IsVipUserRequest(String userId) {
        this.userId = userId;
    }
}
