/*
 * Text-message body fixed at construction; nothing here checks flag against the documented values
 * or replyMsgId for null.
 */
package com.app.model.request;

/**
 * 发一条文字消息给对方（"/msg/sendMsg"）。msgId 是本地记录的 id，服务器发回这条消息时用它；
 * flag：0 普通，3、5 随礼物发出；replyMsgId 是回复的礼物消息 id，普通消息为 null。
 */
public class SendMsgRequest {
    private String msgId;
    private String uid;
    private String content;
    private int flag;
    private String replyMsgId;

    public SendMsgRequest(String msgId, String uid, String content, int flag, String replyMsgId) {
        this.msgId = msgId;
        this.uid = uid;
        this.content = content;
        this.flag = flag;
        this.replyMsgId = replyMsgId;
    }
}
