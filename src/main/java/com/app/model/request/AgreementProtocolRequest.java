/*
 * Mutable request body: the caller sets the target user id and the state integer before sending.
 */
package com.app.model.request;

/**
 * 同意或取消情侣答题协议的请求（state 1 同意）。
 */
public class AgreementProtocolRequest {
    private String userId;
    private int state;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setState(int state) {
        this.state = state;
    }
}
