package com.app.model.request;

/**
 * 发一条文字消息给对方（"/msg/sendMsg"）。flag：0 普通，3、5 随礼物发出；replyMsgId 是回复的礼物消息 id，普通消息为 null。
 */
public class SendMsgRequest {
    private String uid;
    private String content;
    private int flag;
    private String replyMsgId;

    public SendMsgRequest(String uid, String content, int flag, String replyMsgId) {
        this.uid = uid;
        this.content = content;
        this.flag = flag;
        this.replyMsgId = replyMsgId;
    }
}
