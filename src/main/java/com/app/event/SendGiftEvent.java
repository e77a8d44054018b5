/*
 * Event whose send result is fixed at construction, while type and content are set afterwards.
 * content applies only when type is 1.
 */
package com.app.event;

/**
 * 礼物弹窗的结果：是否送了礼物，以及要接着发的消息（type 1 时）。
 */
public class SendGiftEvent {
    private boolean isSend;
    private int type;
    private String content;

    public SendGiftEvent(boolean isSend) {
        this.isSend = isSend;
    }

    public boolean isSend() {
        return isSend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
