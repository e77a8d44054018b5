/*
 * Mutable request body; both the partner id and the question id are set through setters before
 * sending.
 */
package com.app.model.request;

/**
 * 中途退出情侣答题的请求。
 */
public class QuitTheGameRequest {
    private String userId;
    private String questionId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
