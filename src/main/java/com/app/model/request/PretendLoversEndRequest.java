/*
 * Request body fixed at construction: the partner id, an integer verdict, and a free-text reason.
 */
package com.app.model.request;

/**
 * 情侣答题结束后评价对方的请求（state 1 合适，0 不合适）。
 */
public class PretendLoversEndRequest {
    private String userId;
    private int state;
    private String reason;

    public PretendLoversEndRequest(String userId, int state, String reason) {
        this.userId = userId;
        this.state = state;
        this.reason = reason;
    }
}
