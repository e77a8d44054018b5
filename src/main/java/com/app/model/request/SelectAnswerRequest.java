/*
 * Mutable request body filled through three setters: the partner user id, the question id and the
 * chosen answer id; unset fields stay null.
 */
package com.app.model.request;

/**
 * 在情侣答题中选一个答案的请求。
 */
public class SelectAnswerRequest {
    private String userId;
    private String questionId;
    private String answerId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }
}
