/*
 * Read-only holder for a voice URL and an integer switch for sending voice messages.
 */
package com.app.model;

/**
 * 回复配置：语音地址和是否发语音消息。
 */
public class ReplyCfg {
    private String voiceUrl;
    private int sendMessageVoice;

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getSendMessageVoice() {
        return sendMessageVoice;
    }
}
