/*
 * Request body whose two ids are set only through the constructor.
 */
package com.app.model.request;

/**
 * 打开聊天时向服务器要与对方（uid）新于 lastMsgId 的消息；lastMsgId 为空时要全部。
 */
public class GetMsgListRequest {
    private String uid;
    private String lastMsgId;

    public GetMsgListRequest(String uid, String lastMsgId) {
        this.uid = uid;
        this.lastMsgId = lastMsgId;
    }
}
