package com.app.model;

/**
 * 回复设置（服务器配置的一项）。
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
