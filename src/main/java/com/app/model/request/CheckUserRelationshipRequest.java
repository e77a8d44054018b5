/*
 * Request body holding the chat partner's uid, set at construction.
 */
package com.app.model.request;

/**
 * 打开聊天时查询与对方关系和聊天配置的请求。
 */
public class CheckUserRelationshipRequest {
    private String uid;

    public CheckUserRelationshipRequest(String uid) {
        this.uid = uid;
    }
}
