/*
 * Mutable request body built field by field through setters: remaining time as a long, answer ids,
 * partner and question ids, message text and two integer type codes. Fields left unset keep Java
 * defaults, null for strings and zero for numbers, so a request that never calls setMsgType sends
 * 0, which is neither of the documented types.
 */
package com.app.model.request;

/**
 * 在情侣答题中发文字（msgType 1）或表情（msgType 2）消息的请求。
 */
public class SendLoversMsgRequest {
    private long residueTime;
    private String boyAnswerId;
    private String userId;
    private String answerId;
    private String questionId;
    private String msgText;
    private int msgType;
    private int sendType;

    public void setResidueTime(long residueTime) {
        this.residueTime = residueTime;
    }

    public void setBoyAnswerId(String boyAnswerId) {
        this.boyAnswerId = boyAnswerId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }
}
