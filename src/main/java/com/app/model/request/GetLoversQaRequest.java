/*
 * Request body holding the partner's user id for the questions, set at construction.
 */
package com.app.model.request;

/**
 * 取与某用户的情侣答题题目的请求。
 */
public class GetLoversQaRequest {
    private String userId;

    public GetLoversQaRequest(String userId) {
        this.userId = userId;
    }
}
