/*
 * Voice-message body fixed at construction, carrying the recording stream with its length and type
 * alongside the same ids and flags as text messages.
 */
package com.app.model.request;

import java.io.InputStream;

/**
 * 发一条语音消息给对方（"/msg/sendVoiceMsg"）：录音文件作为请求的文件部分上传。
 * msgId、flag 与 replyMsgId 同 SendMsgRequest；audioTime 为秒数。
 */
public class SendVoiceMsgRequest {
    private String msgId;
    private String uid;
    private long audioTime;
    private long fileLength;
    /**
     * Transient, so Java serialization leaves the stream out; this class never reads or closes it.
     */
    private transient InputStream body;
    private String fileType;
    private int flag;
    private String replyMsgId;

    public SendVoiceMsgRequest(String msgId, String uid, long audioTime, long fileLength, InputStream body, String fileType,
            int flag, String replyMsgId) {
        this.msgId = msgId;
        this.uid = uid;
        this.audioTime = audioTime;
        this.fileLength = fileLength;
        this.body = body;
        this.fileType = fileType;
        this.flag = flag;
        this.replyMsgId = replyMsgId;
    }
}
