package com.app.model.response;

/**
 * 发消息（文字 "/msg/sendMsg" 或语音 "/msg/sendVoiceMsg"）的回答：isSucceed 1 成功，否则 msg 说明原因。
 */
public class SendMsgResponse {
    private int isSucceed;
    private String msg;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
