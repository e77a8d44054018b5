/*
 * Serializable holder for one extra quiz-chat message. msgType selects which kind listed in the
 * class comment it is. The other fields carry its text, URL, voice length, charm value and sender.
 * Every field except user has both a getter and a setter. user has only a getter, so nothing in
 * this class assigns it.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 情侣答题中的一条附加消息（文字、表情、语音、图片、提示、魅力值）。
 * msgType：-1 加载中，1 文字，2 语音，3 图片，4 自己的文字或表情，5 对方的表情，6 自己的语音，7 提示，8 魅力值。
 */
public class AdditionMsg implements Serializable {
    private int msgType;
    private String msgText;
    private String msgUrl;
    private int voiceTime;
    private int charmValue;
    private UserBase user;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public int getCharmValue() {
        return charmValue;
    }

    public void setCharmValue(int charmValue) {
        this.charmValue = charmValue;
    }

    public UserBase getUser() {
        return user;
    }
}
