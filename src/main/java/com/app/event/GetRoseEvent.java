/*
 * Mutable event filled through setters. type decides which of content, voiceUrl and time a
 * receiver reads, and message holds the related chat message.
 */
package com.app.event;

import com.app.model.Message;

/**
 * 收到玫瑰后的回复：type 1 文字（content），type 2 语音（voiceUrl 本地路径和时长 time）。
 */
public class GetRoseEvent {
    /**
     * Only 1 and 2 have a meaning given here; any other value matches neither branch described.
     */
    private int type;
    private Message message;
    private String voiceUrl;
    private long time;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Has a getter but no setter in this class.
     */
    public String getContent() {
        return content;
    }
}
