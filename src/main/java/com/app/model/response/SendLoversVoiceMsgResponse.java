/*
 * A read-only reply to sending a voice message in the lovers' Q&A. It has no setters or
 * constructor, so its fields are filled only by reflection-based JSON parsing, such as the Gson
 * call in RequestManager. Any field missing from the reply stays 0 or null.
 */
package com.app.model.response;

/**
 * 情侣答题发语音的应答：错误类型、魅力值和表情及其延迟秒数。
 */
public class SendLoversVoiceMsgResponse {
    private int isSucceed;
    private String msg;
    /**
     * Read together with isSucceed and msg. Its values are not interpreted anywhere in the code
     * shown here.
     */
    private int errType;
    private int charmValue;
    /**
     * The delay for charmValue, in seconds, as the class comment says. emojiTime plays the same
     * role for emojiText.
     */
    private int charmValueTime;
    private String emojiText;
    private int emojiTime;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public int getErrType() {
        return errType;
    }

    public int getCharmValue() {
        return charmValue;
    }

    public int getCharmValueTime() {
        return charmValueTime;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public int getEmojiTime() {
        return emojiTime;
    }
}
