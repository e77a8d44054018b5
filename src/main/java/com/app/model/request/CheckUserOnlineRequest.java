/*
 * Request body holding the id of the user to check, set at construction.
 */
package com.app.model.request;

/**
 * 查询某用户是否在线、能否开始情侣答题的请求。
 */
public class CheckUserOnlineRequest {
    private String userId;

    public CheckUserOnlineRequest(String userId) {
        this.userId = userId;
    }
}
